/*
 * Builds an annotation overlay inside a host FrameLayout and tears it down again. show() stacks a
 * backplate (plain, or holding a picture), an AnnotationView drawing surface and a bottom-centred
 * toolbar in a new root frame, then adds that frame to the host; close() removes it. All toolbar
 * clicks arrive at one onClick, which switches the surface between select, draw and eraser, opens
 * the shape, pen or picture-source popup, or hands saving, recording and playing to subclass
 * hooks. Picture requests go out through the hosting Activity, and its result must be passed to
 * handlePictureResult, which decodes the file into mPicture and shows it on the backplate.
 */
package com.galvovex.dps.view.annotation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The annotation overlay that page annotations and web hand-drawing share: a drawing surface over
 * the host, a board under it (white, or a chosen or photographed picture) that can be shown
 * instead of what lies below, and the annotation_buttons toolbar with its popups (shapes, brush,
 * picture source). Subclasses say what saving, recording and playing do.
 */
abstract class AnnotationBoard implements View.OnClickListener {
	/**
	 * Request codes for picture activities; handlePictureResult claims results with these two
	 * codes and no others.
	 */
	static final int REQUEST_LOCAL_PICTURE = 0x3A01;
	static final int REQUEST_CAMERA_PICTURE = 0x3A02;
	/** Where a chosen or photographed picture is put before it is decoded. */
	static final String PICTURE_FILE = Constant.DATAPATH + "/annotation_picture.jpg";

	/**
	 * A swatch's grid position indexes this array, so the order here is the order of the palette
	 * cells.
	 */
	private static final int[] COLORS = { Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, 0xFF000080, 0xFF800080, Color.MAGENTA, 0xFFFFC0CB, Color.BLACK,
			Color.WHITE };
	/**
	 * A shape icon's position is passed straight to AnnotationView.setShape, so this order must
	 * match FREEHAND, LINE, RECT, ELLIPSE (0 to 3).
	 */
	private static final int[] SHAPE_ICONS = { R.drawable.draw_freehand, R.drawable.draw_line_icon,
			R.drawable.draw_rect_icon, R.drawable.draw_ellipse_icon };
	/**
	 * The three mutually exclusive mode buttons; selectMode marks exactly one of them.
	 */
	private static final int[] MODE_BUTTONS = { R.id.selectBtn, R.id.drawBtn, R.id.eraserToolBtn };

	protected final Context mContext;
	protected final FrameLayout mHost;
	/**
	 * Non-null exactly while the overlay is in the host, which is what isOpen tests.
	 */
	protected FrameLayout mRoot;
	/**
	 * Recreated by every show(), so strokes drawn before an earlier close() are gone.
	 */
	protected AnnotationView mPaintView;
	protected View mButtons;
	/** The picture on the board, null when the board is plain. */
	protected Bitmap mPicture;
	private View mBackplate;
	private ImageView mBackplateView;
	/**
	 * The one open popup; showPopup dismisses it before opening another.
	 */
	private PopupWindow mPopup;

	AnnotationBoard(Context context, FrameLayout host) {
		mContext = context;
		mHost = host;
	}

	boolean isOpen() {
		return mRoot != null;
	}

	/**
	 * Puts a fresh overlay over the host.
	 *
	 * @param backplate start on the board instead of over the host's content
	 */
	void show(boolean backplate) {
		// Closing first makes a second show() replace the overlay rather than stack a second one;
		// in a subclass this also runs its close().
		close();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mRoot = new FrameLayout(mContext);
		// Inflated with attachToRoot false and added first, so the backplate lies under the
		// drawing surface.
		mBackplate = inflater.inflate(R.layout.backplatelayout, mRoot, false);
		mBackplateView = (ImageView) mBackplate.findViewById(R.id.backplate_view);
		mRoot.addView(mBackplate);
		mPaintView = new AnnotationView(mContext);
		mRoot.addView(mPaintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The toolbar is added last, so it draws on top and gets touches before the full-size
		// drawing surface.
		mButtons = inflater.inflate(R.layout.annotation_buttons, mRoot, false);
		mRoot.addView(mButtons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		int[] ids = { R.id.selectBtn, R.id.drawBtn, R.id.shapestyle, R.id.brushAttributeBtn,
				R.id.eraserToolBtn, R.id.cleanUpBtn, R.id.video_annotation, R.id.play_annotation,
				R.id.backplateBtn, R.id.capture, R.id.saveAndQuiteBtn };
		// Every id listed must exist in annotation_buttons, or findViewById returns null and this
		// throws.
		for (int id : ids) {
			mButtons.findViewById(id).setOnClickListener(this);
		}
		// A new AnnotationView starts drawing with no eraser, so the draw button is the one to
		// mark.
		selectMode(R.id.drawBtn);
		updateColorView();
		// This must come after the toolbar is inflated, because setBackplate also marks
		// backplateBtn.
		setBackplate(backplate);
		// The root joins the host only once it is fully built.
		mHost.addView(mRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Takes the overlay away, without saving. */
	void close() {
		// A popup is a separate window, so it would otherwise stay on screen after its toolbar is
		// gone.
		dismissPopup();
		if (mRoot != null) {
			mHost.removeView(mRoot);
			mRoot = null;
		}
		mPicture = null;
	}

	/**
	 * Only valid after show(), since mButtons is set there; each id must be in the toolbar.
	 */
	void hideButtons(int... ids) {
		for (int id : ids) {
			mButtons.findViewById(id).setVisibility(View.GONE);
		}
	}

	/**
	 * Requires show() to have run; the button's selected state mirrors the backplate.
	 */
	void setBackplate(boolean shown) {
		mBackplate.setVisibility(shown ? View.VISIBLE : View.GONE);
		mButtons.findViewById(R.id.backplateBtn).setSelected(shown);
	}

	boolean isBackplateShown() {
		return mBackplate != null && mBackplate.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		// Select turns drawing off so touches reach the page; draw and eraser go through
		// setEraser, which turns drawing back on.
		switch (v.getId()) {
		case R.id.selectBtn:
			mPaintView.setDrawing(false);
			selectMode(v.getId());
			break;
		case R.id.drawBtn:
			mPaintView.setEraser(false);
			selectMode(v.getId());
			break;
		case R.id.eraserToolBtn:
			mPaintView.setEraser(true);
			selectMode(v.getId());
			break;
		case R.id.shapestyle:
			showShapes(v);
			break;
		case R.id.brushAttributeBtn:
			showBrush(v);
			break;
		case R.id.cleanUpBtn:
			mPaintView.clear();
			break;
		case R.id.backplateBtn:
			// Toggles the board; a picture set earlier stays in mBackplateView while the board is
			// hidden.
			setBackplate(!isBackplateShown());
			break;
		case R.id.capture:
			showPictureSources(v);
			break;
		case R.id.video_annotation:
			onVideoButton();
			break;
		case R.id.play_annotation:
			onPlayButton(v);
			break;
		case R.id.saveAndQuiteBtn:
			onSaveAndQuit();
			break;
		}
	}

	/**
	 * Subclasses decide what is stored and whether the overlay closes.
	 */
	abstract void onSaveAndQuit();

	/**
	 * Empty by default, so a board without recording ignores this button.
	 */
	void onVideoButton() {
	}

	/**
	 * Empty by default; the anchor is there for a popup.
	 */
	void onPlayButton(View anchor) {
	}

	/** Called before a picture activity is started, so that its result finds the board. */
	void onPictureRequested() {
	}

	/**
	 * Marks only the button with this id; any id outside MODE_BUTTONS clears all three.
	 */
	private void selectMode(int id) {
		for (int b : MODE_BUTTONS) {
			mButtons.findViewById(b).setSelected(b == id);
		}
	}

	/**
	 * Shows the surface's current pen colour in the toolbar swatch.
	 */
	private void updateColorView() {
		mButtons.findViewById(R.id.draw_current_color_view).setBackgroundColor(
				mPaintView.getPenColor());
	}

	void showPopup(View content, View anchor) {
		dismissPopup();
		// The popup is focusable (last argument true), so it takes key and touch input while open.
		mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside close the popup.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		// Drops below the tapped toolbar button.
		mPopup.showAsDropDown(anchor);
	}

	void dismissPopup() {
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
	}

	private void showShapes(View anchor) {
		View content = LayoutInflater.from(mContext).inflate(R.layout.annotation_linestyle_grid,
				null);
		GridView grid = (GridView) content.findViewById(R.id.shapeGridView);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return SHAPE_ICONS.length;
			}

			public Object getItem(int position) {
				return SHAPE_ICONS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View item = convertView != null ? convertView : LayoutInflater.from(mContext)
						.inflate(R.layout.annotation_linestyle_grid_item, parent, false);
				((ImageView) item.findViewById(R.id.shapestyle_imageView))
						.setImageResource(SHAPE_ICONS[position]);
				return item;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 to 3 becomes the shape constant; setShape also ends the eraser and
				// turns drawing on, which is why the draw button is marked next.
				mPaintView.setShape(position);
				selectMode(R.id.drawBtn);
				dismissPopup();
			}
		});
		showPopup(content, anchor);
	}

	private void showBrush(View anchor) {
		final View content = LayoutInflater.from(mContext).inflate(R.layout.brush_attribute_view,
				null);
		final View preview = content.findViewById(R.id.draw_line_preview);
		final TextView alphaText = (TextView) content.findViewById(R.id.TransparencyValue);
		final TextView widthText = (TextView) content.findViewById(R.id.WeightValue);
		final int[] styles = { R.id.solid, R.id.dotted, R.id.point };
		// Re-reads every pen value from the surface after each change, so the popup never keeps
		// its own copy of the pen.
		final Runnable refresh = new Runnable() {
			public void run() {
				// The preview keeps the pen's RGB and puts the alpha on top: Color.RED with alpha
				// 128 gives 0x80FF0000.
				preview.setBackgroundColor((mPaintView.getPenColor() & 0xFFFFFF)
						| (mPaintView.getPenAlpha() << 24));
				alphaText.setText(String.valueOf(mPaintView.getPenAlpha()));
				widthText.setText(String.valueOf(mPaintView.getPenWidth()));
				for (int i = 0; i < styles.length; i++) {
					// The style buttons are indexed like SOLID, DOTTED, POINT, so button i is
					// marked when it equals the line style.
					content.findViewById(styles[i]).setSelected(i == mPaintView.getLineStyle());
				}
				updateColorView();
			}
		};
		GridView colors = (GridView) content.findViewById(R.id.colorpicker_gridview);
		colors.setAdapter(new BaseAdapter() {
			public int getCount() {
				return COLORS.length;
			}

			public Object getItem(int position) {
				return COLORS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = convertView != null ? convertView : LayoutInflater.from(mContext)
						.inflate(R.layout.paltte_attribute_view, parent, false);
				cell.setBackgroundColor(COLORS[position]);
				return cell;
			}
		});
		colors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the colour changes; alpha, width and style are read back unchanged.
				setPen(COLORS[position], mPaintView.getPenAlpha(), mPaintView.getPenWidth(),
						mPaintView.getLineStyle());
				refresh.run();
			}
		});
		for (int i = 0; i < styles.length; i++) {
			final int style = i;
			content.findViewById(styles[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setPen(mPaintView.getPenColor(), mPaintView.getPenAlpha(),
							mPaintView.getPenWidth(), style);
					refresh.run();
				}
			});
		}
		SeekBar alpha = (SeekBar) content.findViewById(R.id.paintTransparency);
		alpha.setProgress(mPaintView.getPenAlpha());
		alpha.setOnSeekBarChangeListener(new SeekBarListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Alpha is held at 16 or more, so progress 5 still gives a faint but visible pen.
				setPen(mPaintView.getPenColor(), Math.max(progress, 16), mPaintView.getPenWidth(),
						mPaintView.getLineStyle());
				refresh.run();
			}
		});
		SeekBar width = (SeekBar) content.findViewById(R.id.paintWeight);
		// A progress of 0 still gives width 1, since AnnotationView.setPen clamps it.
		width.setProgress(mPaintView.getPenWidth());
		width.setOnSeekBarChangeListener(new SeekBarListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setPen(mPaintView.getPenColor(), mPaintView.getPenAlpha(), progress,
						mPaintView.getLineStyle());
				refresh.run();
			}
		});
		showPopup(content, anchor);
		// Runs after the popup is shown so the labels, preview and style marks start from the
		// current pen.
		refresh.run();
	}

	/**
	 * Every pen change also ends the eraser and marks the draw button.
	 */
	private void setPen(int color, int alpha, int width, int style) {
		mPaintView.setPen(color, alpha, width, style);
		// Choosing a pen ends the eraser.
		mPaintView.setEraser(false);
		selectMode(R.id.drawBtn);
	}

	/**
	 * Leaves only onProgressChanged for the two sliders to implement.
	 */
	private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	void showPictureSources(View anchor) {
		View content = LayoutInflater.from(mContext).inflate(R.layout.picturecapture, null);
		content.findViewById(R.id.picture_local).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The gallery answers with a content Uri; handlePictureResult copies it to
				// PICTURE_FILE.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startForResult(intent, REQUEST_LOCAL_PICTURE);
			}
		});
		content.findViewById(R.id.picture_capture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File file = new File(PICTURE_FILE);
				file.getParentFile().mkdirs();
				// Deleting the old file means a camera that returns OK without writing leads to a
				// failed decode rather than the previous picture.
				file.delete();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight into PICTURE_FILE, so its result needs no copying.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startForResult(intent, REQUEST_CAMERA_PICTURE);
			}
		});
		showPopup(content, anchor);
	}

	/**
	 * mContext must be an Activity, or the cast throws ClassCastException.
	 */
	private void startForResult(Intent intent, int requestCode) {
		dismissPopup();
		// The hook runs before the activity starts so a subclass can prepare for the result.
		onPictureRequested();
		try {
			((Activity) mContext).startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			toast("没有可用的程序");
		}
	}

	/**
	 * Puts a chosen or photographed picture on the board.
	 *
	 * @return whether the request was one of the board's
	 */
	boolean handlePictureResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_LOCAL_PICTURE && requestCode != REQUEST_CAMERA_PICTURE) {
			return false;
		}
		// Cancelled results, or results arriving after close(), are still reported as handled.
		if (resultCode != Activity.RESULT_OK || mRoot == null) {
			return true;
		}
		if (requestCode == REQUEST_LOCAL_PICTURE) {
			// A missing Uri, a null stream or a failed copy all end in the same failure toast.
			if (data == null || data.getData() == null || !copy(data.getData(), PICTURE_FILE)) {
				toast("图片读取失败");
				return true;
			}
		}
		// Decoding is sampled to the host's current size to limit the bitmap's memory.
		Bitmap picture = BitmapUtils.decodeSampledBitmapFromFile(PICTURE_FILE, mHost.getWidth(),
				mHost.getHeight());
		if (picture == null) {
			toast("图片读取失败");
			return true;
		}
		// The picture is kept in mPicture for saving and shown with the board turned on.
		mPicture = picture;
		mBackplateView.setImageBitmap(picture);
		setBackplate(true);
		return true;
	}

	/**
	 * Returns true only once the whole stream is written; a null stream from the resolver or any
	 * IOException gives false.
	 */
	private boolean copy(Uri uri, String path) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mContext.getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			// The target folder is created first so FileOutputStream can open the file.
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	/**
	 * @return what view shows, without the toolbar, or null while it has no size
	 */
	Bitmap snapshot(View view) {
		// A view not yet laid out has no size to draw into.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The toolbar is hidden only for this draw, and its earlier visibility is put back even if
		// it was already hidden.
		int visibility = mButtons.getVisibility();
		mButtons.setVisibility(View.INVISIBLE);
		// When view is the host, the overlay is one of its children, so the picture includes the
		// drawing and the backplate.
		view.draw(new Canvas(bitmap));
		mButtons.setVisibility(visibility);
		return bitmap;
	}

	void toast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
