/*
 * Shows a popup where the user draws with a red spline pen over an audio item's play icon, saves
 * the drawing as a PNG beside that icon and uses it as the play/pause button image. The
 * constructor builds the views and binds the buttons; showPopupWindow must come next, since it
 * sets the anchor, button, audio entity and file path that save and clear rely on. Save captures
 * the frame layout's drawing cache, shrinks it by AndroidUtils.mRate and writes it to disk; clear
 * removes strokes and file and restores the original icon. releaseResource drops the views for
 * good.
 */
package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.audio.Audio;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import touchvg.view.MyPaintView;
import touchvg.view.PaintView;

public class AudioPopupWindow
{
	/**
	 * Screen position for the popup, computed by setWindowPosition before each showing.
	 */
	private int x;
	private int y;

	/**
	 * Popup size in pixels; also the region of the drawing cache that is cropped on save.
	 */
	private int mWidth;
	private int mHeight;

	private Button mSaveBtn;
	private Button mClearBtn;

	private Context mContext;
	private PopupWindow mPopupWindow;
	private FrameLayout mFrameLayout;
	private RelativeLayout mBottomLayout;
	private View mView;
	private Bitmap mBitmap;

	private PaintView mPaintView;

	private MyPaintView myPaintView;

	private Audio mAudioEntity;
	private ImageButton mPlayPauseBtn;
	private AudioView mAudioView;

	private String mFilename;

	/**
	 * Handles both the save and the clear button, dispatching on the clicked view's id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.audio_annotation_save:
			{
				mBottomLayout.setVisibility(View.INVISIBLE);

				// Reads the frame layout's current rendering from the drawing cache enabled in
				// initPopupWindow.
				Bitmap bitmap = mFrameLayout.getDrawingCache();

				mFrameLayout.setVisibility(View.INVISIBLE);

				if (bitmap != null)
				{
					// Takes the mWidth by mHeight region and scales it by 1/mRate: with mRate 2, a
					// 400x300 region becomes a 200x150 bitmap.
					Matrix m = new Matrix();
					m.postScale(1.0f / AndroidUtils.mRate, 1.0f
							/ AndroidUtils.mRate);
					Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							mWidth, mHeight, m, false);

					saveInSDCard(tmpBitmap);

				}
				
				// The drawing cache is released only after the scaled copy has been saved.
				if (bitmap != null && !bitmap.isRecycled())
				{
					mFrameLayout.destroyDrawingCache();
				}

				// The saved file is reloaded as a square whose side is the smaller side of the
				// audio's bound box before it is set on the play button.
				Box box = mAudioEntity.getBoundBox();
				int s = Math.min(box.getWidth(), box.getHeight());
				Bitmap mPlayBitmap = scaleImageFile(mFilename,
						s,s);
				mPlayPauseBtn.setImageBitmap(mPlayBitmap);
				// dismissPopupWindow clears mAudioEntity and mPlayPauseBtn, so it has to run after
				// both are used above.
				dismissPopupWindow();

				break;
			}
			case R.id.audio_annotation_clear:
			{
				myPaintView.clearShapes();
				deleteFileInSDCard();
				// The old background bitmap is taken first and recycled only after the background
				// is replaced, so the frame no longer references it when it is recycled.
				Bitmap b1=((BitmapDrawable)mFrameLayout.getBackground()).getBitmap();
				
				mFrameLayout.setBackgroundDrawable(null);					
				BitmapUtils.loadBitmapByPx(mFrameLayout,
						mAudioEntity.getPlayIcon());
				if (b1 != null && !b1.isRecycled())
				{
					b1.recycle();
				}
				break;
			}
			default:
				break;
			}

		}
	};

	/**
	 * Views are built and listeners bound at once; nothing is shown until showPopupWindow is
	 * called.
	 */
	public AudioPopupWindow(Context context, int width, int height)
	{
		mContext = context;
		mWidth = width;
		mHeight = height;

		initPopupWindow();

		bindEvent();
	}

	public void initPopupWindow()
	{

		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.audio_annotation, null);
		mSaveBtn = (Button) v.findViewById(R.id.audio_annotation_save);
		mClearBtn = (Button) v.findViewById(R.id.audio_annotation_clear);

		mPaintView = (PaintView) v.findViewById(R.id.audio_annotation_paintView);

		// Pen color, shape, alpha and width are set once here and kept for every later showing.
		myPaintView = new MyPaintView(mPaintView, mContext);
		myPaintView.setRedPen();
		myPaintView.setShapeType("splines");// 设置当前使用的画笔
		myPaintView.penAlphaChanged(170);
		myPaintView.penWidthChanged(14);
		myPaintView.setDisallowInterceptTouchEvent(true);

		mFrameLayout = (FrameLayout) v
				.findViewById(R.id.audio_annotation_layout);

		mBottomLayout = (RelativeLayout) v
				.findViewById(R.id.audio_annotation_buttons);

		// The drawing cache is enabled up front so the save handler can read it with
		// getDrawingCache.
		mFrameLayout.setDrawingCacheEnabled(true);
		mFrameLayout.buildDrawingCache();

		mPopupWindow = new PopupWindow(v, mWidth, mHeight);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();

	}

	/**
	 * Places the popup beside the anchor: when the popup is wider than the anchor's distance from
	 * the screen's left edge it goes to the anchor's right, otherwise its right edge meets the
	 * anchor's left; height works the same way. For a 400-wide popup, an anchor at x 300 and 50
	 * wide gives x 350, while an anchor at x 600 gives x 200.
	 */
	private void setWindowPosition()
	{
		int[] positionOnScreen = new int[2];
		mView.getLocationOnScreen(positionOnScreen);
		if (mWidth > positionOnScreen[0])
		{
			x = positionOnScreen[0] + mView.getWidth();
		} else
		{
			x = positionOnScreen[0] - mWidth;
		}
		if (mHeight > positionOnScreen[1])
		{
			y = positionOnScreen[1] + mView.getHeight();
		} else
		{
			y = positionOnScreen[1] - mHeight;
		}

	}

	/**
	 * Decodes the file, falling back to a bundled drawable when decoding yields null, and
	 * stretches it to exactly newWidth by newHeight; the two scale factors are independent, so
	 * 200x150 to 100x100 uses 0.5 and about 0.667 and does not keep the aspect ratio.
	 */
	private Bitmap scaleImageFile(String filepath, int newWidth, int newHeight)
	{
		// 加载需要操作的图片，这里是一张图片
		Bitmap newbm = BitmapFactory.decodeFile(filepath);

		LogTag.i("音频", "图像的路径是:" + filepath);
		if (newbm == null)
		{
			newbm = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.test);
		}

		// 获得图片的宽高
		int width = newbm.getWidth();
		int height = newbm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片
		Bitmap bmp = Bitmap.createBitmap(newbm, 0, 0, width, height, matrix,
				true);
		
		// createBitmap may hand back the source itself when no scaling is needed
		if (newbm != null && bmp != newbm && !newbm.isRecycled())
		{
			newbm.recycle();
		}
		
		return bmp;
	}

	private void bindEvent()
	{
		mClearBtn.setOnClickListener(onClickListener);
		mSaveBtn.setOnClickListener(onClickListener);
	}

	public void showPopupWindow(AudioView audioView, View v, ImageButton btn,
			Audio audioEntity)
	{
		mView = v;
		mPlayPauseBtn = btn;
		mAudioView = audioView;
		mAudioEntity = audioEntity;

		// The annotation file sits in the play icon's directory, so each audio item keeps its own
		// saved drawing.
		mFilename = new File(mAudioEntity.getPlayIcon()).getParent()
				+ File.separatorChar + "bak_annotation.png";

		mBottomLayout.setVisibility(View.VISIBLE);

		setWindowPosition();

		// 清除背景图片
		mFrameLayout.setBackgroundDrawable(null);
		// A previously saved annotation is shown in place of the plain icon when its file exists.
		if (new File(mFilename).exists())
		{
			BitmapUtils.loadBitmapByPx(mFrameLayout,
					mFilename);
		} else
		{
			BitmapUtils.loadBitmapByPx(mFrameLayout,
					mAudioEntity.getPlayIcon());
		}

		mFrameLayout.setVisibility(View.VISIBLE);

		mPopupWindow.showAtLocation(mView, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * The popup is dismissed, and its references cleared, only when the frame still has a
	 * background drawable.
	 */
	public void dismissPopupWindow()
	{
		if (mFrameLayout != null)
		{
			Drawable drawable = mFrameLayout.getBackground();
			if (drawable != null)
			{
				try
				{
					mFrameLayout.setBackgroundDrawable(null);
					drawable.setCallback(null);
					BitmapDrawable bd = (BitmapDrawable) drawable;

					AndroidUtils.releaseResourceOfBitmapDrawable(bd);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				mBitmap = null;
				mPlayPauseBtn = null;
				mAudioEntity = null;// 记得释放啊兄弟
				mPopupWindow.dismiss();
			}
		}
	}

	private void deleteFileInSDCard()
	{
		File f = new File(mFilename);
		if (f.exists())
		{
			f.delete();
		}
	}

	/**
	 * Creates the file if needed and writes the bitmap as PNG, a lossless format that ignores the
	 * quality argument; if the file cannot be opened nothing is written.
	 */
	private void saveInSDCard(Bitmap bitmap)
	{
		File f = new File(mFilename);
		FileOutputStream fOut = null;
		try
		{
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try
		{
			fOut.flush();
			fOut.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * After this the popup window and frame layout are null, so the instance cannot be shown or
	 * used again.
	 */
	public void releaseResource()
	{
		mPopupWindow = null;

		myPaintView.clearShapes();

		if (mFrameLayout != null)
		{
			mFrameLayout.destroyDrawingCache();
		}

		mFrameLayout = null;

		mPaintView.destroyDrawingCache();

		mView = null;
		mAudioEntity = null;

		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
		}

		mBottomLayout = null;

		mPlayPauseBtn = null;
	}

}
