/*
 * Binds each record of the list given to setList to a recycled row view, filling it from the
 * record and from two files in the record's folder: the note text, read on every bind, and a
 * thumbnail, decoded once per path and then kept in mImageCache. mSelectedArray holds one flag per
 * list position; setList resets it, row taps in edit mode toggle it, and getSelectedArray hands it
 * out. Rename and share buttons show only for records not shared by others. Outside edit mode, a
 * row tap asks a ReaderActivity host to turn to the record's page and dismisses the dialog once
 * the reader has done so.
 */
package com.galvovex.dps.view.eduactionrecord.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.ui.ShowPictureDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of the record dialog: kind, name, page and time, the note text or the picture, and for
 * the user's own records rename and share. In edit mode each row has a select box; the selection
 * holds one entry per row, keyed by its position. A tap on a row turns the reader to its page.
 */
public class EducationRecordAdapter extends BaseAdapter {

	private Context mContext;
	private EducationRecordDialog mDialog;
	private List<EducationRecord> mList;
	/**
	 * Keyed by list position, not by record id, so flags stay tied to positions. Only setList
	 * rebuilds it; a list reordered or resized any other way keeps the old flags.
	 */
	private SparseBooleanArray mSelectedArray = new SparseBooleanArray();
	/**
	 * When true, rows show their select box, and a tap toggles the selection instead of turning
	 * the page.
	 */
	private boolean isEdit = false;
	/** thumbnails by file path */
	private HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();

	public EducationRecordAdapter(Context context, EducationRecordDialog dialog) {
		mContext = context;
		mDialog = dialog;
	}

	public List<EducationRecord> getList() {
		return mList;
	}

	/** Shows the list with nothing selected. */
	public void setList(List<EducationRecord> list) {
		mList = list;
		// Each position gets an explicit false, so the array holds exactly one entry per row. A
		// null list leaves it empty.
		mSelectedArray.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mSelectedArray.put(i, false);
			}
		}
	}

	public SparseBooleanArray getSelectedArray() {
		return mSelectedArray;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Re-binds every visible row so that its select box appears or disappears.
		notifyDataSetChanged();
	}

	/** Drops a thumbnail whose file has changed. */
	public void removeImageCacheByPath(String path) {
		// The next bind of that path decodes the file again.
		mImageCache.remove(path);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setList is called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	static class ViewHolder {
		ImageView select;
		ImageView typeIcon;
		ImageView shareIcon;
		TextView name;
		TextView time;
		TextView content;
		ImageView image;
		Button rename;
		Button share;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row still carries the previous record's text, images, visibility and
		// listeners. This is why everything below is set on every bind, not only when the row is
		// first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.educationrecord_listview_item, parent, false);
			holder = new ViewHolder();
			holder.select = (ImageView) convertView.findViewById(R.id.educationrecord_selectbtn);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.educationrecord_item_type_icon);
			holder.shareIcon = (ImageView) convertView.findViewById(R.id.educationrecord_share_icon);
			holder.name = (TextView) convertView.findViewById(R.id.educationrecord_name);
			holder.time = (TextView) convertView.findViewById(R.id.educationrecord_time);
			holder.content = (TextView) convertView.findViewById(R.id.educationrecord_item_content);
			holder.image = (ImageView) convertView.findViewById(R.id.educationrecord_item_imageview);
			holder.rename = (Button) convertView.findViewById(R.id.educationrecord_rename);
			holder.share = (Button) convertView.findViewById(R.id.educationrecord_share);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final EducationRecord record = mList.get(position);
		// "Own" covers both the user's shared and unshared records; only records shared by others
		// are excluded.
		boolean own = record.getShareState() != EducationRecordUtil.OTHERSHARERECORD;

		holder.select.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// For a position never put, get returns false, so such a row shows unchecked.
		holder.select.setImageResource(mSelectedArray.get(position) ? R.drawable.educationrecord_checkbox_checked
				: R.drawable.educationrecord_checkbox_unchecked);
		holder.typeIcon.setImageResource(getTypeIcon(record.getRecordType()));
		holder.shareIcon.setImageResource(own ? R.drawable.educationrecord_myrecord_icon_unse
				: R.drawable.educationrecord_sharerecord_icon_unse);
		holder.name.setText(record.getName());
		// For example, page 12 shows as "第12页  " followed by the formatted creation time.
		holder.time.setText("第" + record.getPageNum() + "页  "
				+ EducationRecordUtil.formatTime(record.getTimeCreated()));

		// The note file is read on every bind and not cached; when readFile gives null, the text
		// view is hidden.
		String text = FileHandlerUtil.readFile(EducationRecordUtil.getFileName(record.getUserId(), record.getId(),
				EducationRecordUtil.NOTE_WIDGET_CONTENT));
		holder.content.setText(text);
		holder.content.setVisibility(text == null ? View.GONE : View.VISIBLE);

		final String picture = EducationRecordUtil.getFileName(record.getUserId(), record.getId(),
				EducationRecordUtil.BACKGROUND_IMG);
		Bitmap thumbnail = getThumbnail(picture);
		holder.image.setImageBitmap(thumbnail);
		holder.image.setVisibility(thumbnail == null ? View.GONE : View.VISIBLE);
		// The listeners are replaced on each bind so that a recycled row acts on its current
		// record and position.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShowPictureDialog(mContext, true).show(picture);
			}
		});

		holder.rename.setVisibility(own ? View.VISIBLE : View.GONE);
		holder.rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rename(record);
			}
		});
		holder.share.setVisibility(own ? View.VISIBLE : View.GONE);
		// Only a record in the shared state (MYSHAREDRECORD) gets the "shared" look; an unshared
		// one gets the selector.
		holder.share.setBackgroundResource(record.getShareState() == EducationRecordUtil.MYSHAREDRECORD
				? R.drawable.educationrecord_share_btn_shared : R.drawable.educationrecord_share_selector);
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchShare(record, v);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEdit) {
					// A record with a null or empty id cannot be selected; its flag stays false.
					if (record.getId() != null && !record.getId().equals("")) {
						// Flips the flag at this position, then re-binds so that the box redraws.
						mSelectedArray.put(position, !mSelectedArray.get(position));
						notifyDataSetChanged();
					}
				} else if (mContext instanceof ReaderActivity) {
					((ReaderActivity) mContext).scrollPageCallBack(record.getPageNum() - 1, new ScrollPageCallBack() {
						@Override
						public void finish() {
							mDialog.dismiss();
						}
					});
				}
			}
		});
		return convertView;
	}

	/**
	 * Screen recordings and audio recordings share one icon. Every other type not listed, note
	 * widgets among them, falls to the note widget icon.
	 */
	private static int getTypeIcon(int type) {
		switch (type) {
		case EducationRecordUtil.SCREEN_CAPTURE_TYPE:
			return R.drawable.educationrecord_screencapture_icon;
		case EducationRecordUtil.ANNOTATION_TYPE:
			return R.drawable.educationrecord_annotation_icon;
		case EducationRecordUtil.RECORD_SCREEN_TYPE:
		case EducationRecordUtil.RECORD_AUDIO_TYPE:
			return R.drawable.educationrecord_recordscreen_icon;
		default:
			return R.drawable.educationrecord_notewidget_icon;
		}
	}

	/**
	 * Looks in the cache first and decodes only when the path is an existing file, using the 160
	 * and 120 bounds. A failed decode is not cached, so it is tried again on the next bind; a null
	 * result hides the image view.
	 */
	private Bitmap getThumbnail(String path) {
		Bitmap bitmap = mImageCache.get(path);
		if (bitmap == null && new File(path).isFile()) {
			bitmap = BitmapUtils.decodeSampledBitmapFromFile(path, 160, 120);
			if (bitmap != null) {
				mImageCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private void rename(final EducationRecord record) {
		final EditText input = new EditText(mContext);
		input.setText(record.getName());
		new AlertDialog.Builder(mContext).setTitle("重命名").setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String oldName = record.getName();
						// The entered name is trimmed and applied to the record before it is
						// stored, so the manager sees the new name.
						record.setName(input.getText().toString().trim());
						// If storing fails, the old name is put back, so the row keeps showing
						// what is stored.
						if (!EducationRecordManager.renameRecord(mContext, record)) {
							record.setName(oldName);
							mDialog.showToast("重命名失败");
						}
						// Runs on success and failure alike, so the row re-binds with whichever
						// name the record now holds.
						notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Shares the user's record (share state -1), or takes it back (0); the next sync tells the
	 * learning centre.
	 */
	private void switchShare(EducationRecord record, View button) {
		// Any state other than shared becomes shared, and shared becomes unshared. The button only
		// shows for own records, so records shared by others never reach this method.
		boolean share = record.getShareState() != EducationRecordUtil.MYSHAREDRECORD;
		record.setShareState(share ? EducationRecordUtil.MYSHAREDRECORD : EducationRecordUtil.MYUNSHAREDRECORD);
		// Each toggle resets the record's time to now, which changes the time shown in the row.
		record.setTimeCreated(System.currentTimeMillis());
		EducationRecordManager.prepareToUpdateOrSave(record);
		// The row is written with the DAO directly rather than through the manager, so no type
		// business's file work runs.
		new EducationRecordDao(mContext).updateEducationRecordByID(record);
		// Restyles the button in place without notifyDataSetChanged. The record already holds its
		// new state, so later binds draw the same drawable.
		mDialog.changeViewDrawable(button, share ? R.drawable.educationrecord_share_btn_shared
				: R.drawable.educationrecord_share_selector);
		mDialog.showToast(share ? "已分享，同步后其他同学可见" : "已取消分享");
	}
}
