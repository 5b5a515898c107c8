package com.galvovex.dps.view.notewidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sticky-note editor over a reader page: a note box on a clear layer that covers the page.
 * A touch outside the box saves the note (a note-widget record, its text kept in the record's
 * notetext.txt, its meta {"pos": "x,y"} placing its icon, as a drag of the icon keeps it) and
 * closes the editor; the box's delete button deletes it. A new note's box (record id "-1") is in
 * the middle of the page, an old one's at its icon.
 */
public class NoteWidgetView extends FrameLayout {

	/** True while an editor is on a page: the control panel opens no second one. */
	public static boolean NOTE_WIDGET_OPENED = false;

	private static final int MAX_WORDS = 200;

	private Context mContext;

	private int mPageNum;

	private String mUserId;

	private String mBookId;

	/** The note edited, null for a new one. */
	private NoteWidgetEntry mRecord;

	private EditText mContent;

	/** Where the note's icon stands: the box's top left for a new note. */
	private int mX;

	private int mY;

	private INoteWidgetChanged mListener;

	/**
	 * @param recordId
	 *            the note's record, "-1" for a new note
	 * @param pageNum
	 *            the 1-based page
	 */
	public NoteWidgetView(Context context, String recordId, int pageNum, ReaderLayout parent) {
		super(context);
		mContext = context;
		mPageNum = pageNum;
		NOTE_WIDGET_OPENED = true;
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", "");
		mBookId = sp.getString("bookID", "");
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		View box = LayoutInflater.from(context).inflate(R.layout.note_widget, this, false);
		// touches on the box stay in the box
		box.setClickable(true);
		mContent = (EditText) box.findViewById(R.id.edt_note_content);
		final TextView wordsLimit = (TextView) box.findViewById(R.id.txt_words_limit);
		mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_WORDS) });
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				wordsLimit.setText(s.length() + "/" + MAX_WORDS);
			}
		});
		box.findViewById(R.id.img_note_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});

		int boxWidth = AndroidUtils.transform(300);
		int boxHeight = AndroidUtils.transform(240);
		mX = (parent.getWidth() - boxWidth) / 2;
		mY = (parent.getHeight() - boxHeight) / 2;
		if (!"-1".equals(recordId)) {
			load(recordId);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(boxWidth, boxHeight, Gravity.LEFT
				| Gravity.TOP);
		lp.leftMargin = Math.max(0, Math.min(mX, parent.getWidth() - boxWidth));
		lp.topMargin = Math.max(0, Math.min(mY, parent.getHeight() - boxHeight));
		addView(box, lp);
		wordsLimit.setText(mContent.length() + "/" + MAX_WORDS);
	}

	public void setOnNoteChanged(INoteWidgetChanged listener) {
		mListener = listener;
	}

	/**
	 * Reads the note's record, its text and its icon's place.
	 */
	private void load(String recordId) {
		EducationRecord key = EducationRecordManager
				.getRecordInstance(EducationRecordUtil.NOTE_WIDGET_TYPE);
		key.setId(recordId);
		key.setUserId(mUserId);
		key.setBookId(mBookId);
		mRecord = (NoteWidgetEntry) EducationRecordManager.getEducationRecordByID(mContext, key, true);
		if (mRecord == null) {
			return;
		}
		mContent.setText(mRecord.getContent() == null ? "" : mRecord.getContent());
		try {
			String[] xy = new JSONObject(mRecord.getMeta()).getString(EducationRecordUtil.POS).split(",");
			mX = Integer.parseInt(xy[0]);
			mY = Integer.parseInt(xy[1]);
		} catch (JSONException e) {
			// no place kept: the box stays in the middle
		}
	}

	/**
	 * A touch on the page outside the note saves it and closes the editor when the finger lifts
	 * (the rest of the touch still comes here); the page under it gets no touch while the editor
	 * is open.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getParent().requestDisallowInterceptTouchEvent(true);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			save();
			close();
		}
		return true;
	}

	/**
	 * Saves the note: a new one only if something was written.
	 */
	private void save() {
		String text = mContent.getText().toString();
		if (mRecord == null) {
			if (text.trim().length() == 0) {
				return;
			}
			NoteWidgetEntry record = (NoteWidgetEntry) EducationRecordManager
					.getRecordInstance(EducationRecordUtil.NOTE_WIDGET_TYPE);
			record.setUserId(mUserId);
			record.setBookId(mBookId);
			record.setPageNum(mPageNum);
			record.setName("便签");
			record.setShareState(EducationRecordUtil.MYUNSHAREDRECORD);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
			JSONObject meta = new JSONObject();
			try {
				meta.put(EducationRecordUtil.POS, lp.leftMargin + "," + lp.topMargin);
			} catch (JSONException e) {
				// a string under a string key always goes in
			}
			record.setMeta(meta.toString());
			record.setContent(text);
			if (EducationRecordManager.save(mContext, record) && mListener != null) {
				mListener.onAdd(record);
			}
		} else {
			mRecord.setContent(text);
			if (EducationRecordManager.updateEducationRecordByID(mContext, mRecord) && mListener != null) {
				mListener.onUpdate(mX, mY, mRecord);
			}
		}
	}

	private void delete() {
		if (mRecord != null && EducationRecordManager.delete(mContext, mRecord) && mListener != null) {
			mListener.onDelete();
		}
		close();
	}

	private void close() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
		if (mListener != null) {
			mListener.onClose(this);
		} else if (getParent() != null) {
			((FrameLayout) getParent()).removeView(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NOTE_WIDGET_OPENED = false;
	}
}
