/*
 * Keyboard note editor for one text frame: it adds an EditText to the parent, loads the frame's
 * stored text from a per-record file, and writes the text back in a background thread when it has
 * changed. mCurrentContent is the state shared by init, save and SaveTask, since save compares
 * against it and SaveTask writes whatever it holds. The EditText stays unfocusable until open()
 * runs. SaveTask casts the parent to NewTextFrameView to build and register records, so the parent
 * must be that type.
 */
package com.galvovex.dps.view.plugins.textframe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

public class KeyBoradView implements ITextFrame {
	private Context mContext;
	private EditText mInputEditText;
	/**
	 * Last text loaded or handed to a save; starts empty so save() can compare against it even
	 * when init() gets no record.
	 */
	private String mCurrentContent = "";
	private ViewGroup mParent;

	public KeyBoradView(Context context, ViewGroup parent) {
		mParent = parent;
		mContext = context;

		// 加载布局
		mInputEditText = (EditText) LayoutInflater.from(context).inflate(
				R.layout.textframe_input_txt, null);

		parent.addView(mInputEditText);
	}

	@Override
	public void init(EducationRecord educationRecord) {
		if (educationRecord != null) {
			// The text lives in a file named "notetext.txt", and its path is built from the
			// record's user id and record id; SaveTask rebuilds the same path to write it.
			String educationRevordTxtRoot = EducationRecordUtil.getFileName(
					educationRecord.getUserId(), educationRecord.getId(),
					"notetext.txt");
			mCurrentContent = FileHandlerUtil.readFile(educationRevordTxtRoot);

			mInputEditText.setText(mCurrentContent);
		}

		// Keeps the comparison in save() from calling equals on null when the read yields nothing.
		if (mCurrentContent == null) {
			mCurrentContent = "";
		}

		// Touch focus is switched off so a tap does not start editing until open() turns it back
		// on.
		mInputEditText.setFocusableInTouchMode(false);
		mInputEditText.clearFocus();
	}

	@Override
	public void open(EducationRecord educationRecord) {
		mInputEditText.setFocusableInTouchMode(true);
		mInputEditText.requestFocus();
	}

	@Override
	public void save() {
		String newInputContent = mInputEditText.getText().toString();
		// If the loaded text was "abc" and the box still reads "abc", no thread starts; if it now
		// reads "abcd", the field is updated first and then the thread writes "abcd".
		if (mCurrentContent.equals(newInputContent) == false) {
			mCurrentContent = newInputContent;
			saveInThread();
		}
	}

	private void saveInThread() {
		Thread saveThread = new Thread(new SaveTask());

		saveThread.start();
	}

	@Override
	public void releaseResource() {
	}

	@Override
	public void onDestroy() {
		mInputEditText.clearFocus();

		// Focus is cleared first, then the soft keyboard is hidden using the EditText's window
		// token.
		InputMethodManager im = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (im != null) {
			im.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickViewWithOutLogoListener) {
		mInputEditText.setOnClickListener(onClickViewWithOutLogoListener);
	}

	class SaveTask implements Runnable {
		@Override
		public void run() {
			IEducationRecordDao iEducationRecordDao = new EducationRecordDao(
					mContext);

			try {
				// A fresh keyboard-type record is built by the parent and used as the lookup key
				// for a stored one.
				EducationRecord newRecord = ((NewTextFrameView) KeyBoradView.this.mParent)
						.getNewRecord(EducationRecordUtil.INPUT_WRITE_TYPE);

				EducationRecord oldEducationRecord = iEducationRecordDao
						.getEducationRecordByID(newRecord);

				// If a stored record is found, it is updated, and the text file is written under
				// that stored record's user id and id.
				if (oldEducationRecord != null) { // 编辑
					boolean updateEducationRecordResult = iEducationRecordDao
							.updateEducationRecordByID(oldEducationRecord);

					if (updateEducationRecordResult) {
						String eductionRecordTxtPath = EducationRecordUtil
								.getFileName(oldEducationRecord.getUserId(),
										oldEducationRecord.getId(),
										"notetext.txt");

						FileHandlerUtil.saveFile(eductionRecordTxtPath,
								mCurrentContent);
					}
				} else { // 新建
					boolean saveNewEductaionRecordResult = iEducationRecordDao
							.save(newRecord);

					// A new record is saved first; only after that succeeds is the parent told
					// about the record's exfcId and the text file written.
					if (saveNewEductaionRecordResult) {
						((NewTextFrameView) KeyBoradView.this.mParent)
								.readPluginInfo(
										23, null,
										Integer.valueOf(newRecord.getExfcId()));

						String eductionRecordTxtPath = EducationRecordUtil
								.getFileName(newRecord.getUserId(),
										newRecord.getId(),
										"notetext.txt");

						FileHandlerUtil.saveFile(eductionRecordTxtPath,
								mCurrentContent);
					}
				}
			} finally {
				// The DAO is closed on every path, including when the cast or a DAO call throws.
				iEducationRecordDao.close();
			}
		}
	}
}
