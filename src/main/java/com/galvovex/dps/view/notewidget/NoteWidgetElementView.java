/*
 * Shows a note as a small icon on a reader page and lets the user drag it. The constructor places
 * the icon from a position stored in the note's JSON meta. onTouchEvent moves it with the finger,
 * kept inside the parent's bounds. A touch released within 200 ms opens a NoteWidgetView editor
 * for the note. A longer one writes the new position back into the meta and saves the record. The
 * editor's callbacks move the icon, remove it, or close the editor.
 */
package com.galvovex.dps.view.notewidget;

import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteWidgetElementView extends ImageView {
	private ReaderLayout mParentView;

	private EducationRecord mNote;
	private Context mContext;
	private int mPageIndex;
	/**
	 * Shared by the constructor and every drag step, which rewrite its margins and reapply it.
	 */
	FrameLayout.LayoutParams lp = null;

	public EducationRecord getmNote() {
		return mNote;
	}

	public NoteWidgetElementView(Context context, EducationRecord note,
			int pageIndex, ReaderLayout parentView) {
		super(context);
		mParentView = parentView;
		mNote = note;
		mContext = context;
		mPageIndex = pageIndex;

		lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);

		PointF p = new PointF();
		try {
			// The meta holds either {"x":..,"Y":..} or {"pos":"120,45"}; the latter gives
			// leftMargin 120 and topMargin 45, with fractions truncated.
			JSONObject meta = new JSONObject(note.getMeta());
			if (meta.has("x")) {
				p.x = meta.getInt("x");
				p.y = meta.getInt("Y");
			} else {
				String pos = meta.getString("pos");
				String[] xy = pos.split(",");
				if (xy != null && xy.length == 2) {
					p.x = Float.valueOf(xy[0]);
					p.y = Float.valueOf(xy[1]);
				}
			}
			lp.leftMargin = (int) p.x;
			lp.topMargin = (int) p.y;

		} catch (JSONException e) {
			// On a parse error the margins keep their default 0 and the icon sits at the parent's
			// top left.
			e.printStackTrace();
		}

		this.setLayoutParams(lp);
		this.setImageResource(R.drawable.note_icon);
		// Drag bounds are taken once, from the parent's size when the icon is built.
		bottomLimit = mParentView.getHeight();
		rightLimit = mParentView.getWidth();
	}

	int lastX, lastY;

	int noteWidth;
	int noteHeight;
	int bottomLimit;
	int rightLimit;
	long downTime;
	/**
	 * The icon's size is read on the first touch rather than in the constructor, because it is
	 * only known after layout.
	 */
	boolean isFirst = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps the parent from taking the gesture, so a drag moves the note instead of the page.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		if (isFirst) {
			noteWidth = getWidth();
			noteHeight = getHeight();
			isFirst = false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			downTime = System.currentTimeMillis();

			break;
		case MotionEvent.ACTION_MOVE:
			// Offsets are measured from the down point in the icon's own coordinates: down at
			// (10,10) and move to (15,8) shift it 5 right and 2 up.
			int dx = (int) event.getX() - lastX;
			int dy = (int) event.getY() - lastY;

			int left = getLeft() + dx;
			int top = getTop() + dy;

			if (left < 0) {
				left = 0;
			} else if (left > rightLimit - noteWidth) {
				left = rightLimit - noteWidth;
			}

			if (top < 0) {
				top = 0;
			} else if (top > bottomLimit - noteHeight) {
				top = bottomLimit - noteHeight;
			}

			lp.leftMargin = left;
			lp.topMargin = top;

			this.setLayoutParams(lp);
			break;
		case MotionEvent.ACTION_UP:
			// 当两动作时间小于200毫秒时，打开记事编辑窗口
			if ((System.currentTimeMillis() - downTime) < 200) {
				showNoteWidgetView();
				return false;
			} else {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(mNote.getMeta());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// "pos" is always written; "x" and "Y" only when the meta already used that
					// format.
					jsonObject.put("pos", getLeft() + "," + getTop());
					if (jsonObject.has("x")) {
						jsonObject.put("x", getLeft());
						jsonObject.put("Y", getTop());
					}
					mNote.setMeta(jsonObject.toString());
					EducationRecordManager.updateEducationRecordByID(mContext,
							mNote);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		return true;
	}

	public void showNoteWidgetView() {
		// The editor is built for the same note id and page and added to the same parent as the
		// icon.
		final NoteWidgetView noteWidget = new NoteWidgetView(mContext,
				mNote.getId(), mPageIndex, mParentView);
		mParentView.addView(noteWidget);
		noteWidget.setOnNoteChanged(new INoteWidgetChanged() {

			@Override
			public void onUpdate(int x, int y, EducationRecord note) {
				LogTag.i("NoteElementView", "onUpdate");
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);

				lp.leftMargin = x;
				lp.topMargin = y;
				NoteWidgetElementView.this.setLayoutParams(lp);
				NoteWidgetElementView.this.invalidate();
				mNote = note;
			}

			@Override
			public void onDelete() {
				LogTag.i("NoteElementView", "onDelete");

				// Removes the icon both from the parent's views and from the parent's note widget
				// list.
				mParentView.removeView(NoteWidgetElementView.this);
				mParentView.getListNoteWidget().remove(NoteWidgetElementView.this);
			}

			@Override
			public void onClose(View v) {
				LogTag.i("NoteElementView", "onClose");

				// Removes only the editor view passed in; the icon stays.
				mParentView.removeView(v);
			}

			@Override
			public void onAdd(EducationRecord educationRecrod) {
				LogTag.i("NoteElementView", "onAdd");
			}
		});
	}
}
