package com.galvovex.dps.view.eduactionrecord.sync;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a finished quiz to the learning centre as a record of the user's book: record type 1
 * (选择题 in the table's comment) on the quiz's page, its folder and name in file_path and meta. The
 * record's JSON waits in the book's tempSendManager folder, and the next SynEducationRecordManager
 * sync uploads it.
 */
public class UploadQuizzHandler {

	private static final int QUIZ_TYPE = 1;

	private String mUserId;
	private String mBookId;
	private String mBookName;

	public UploadQuizzHandler(String userId, String bookId, String bookName) {
		mUserId = userId;
		mBookId = bookId;
		mBookName = bookName;
	}

	/**
	 * @param indexLoc the quiz's folder
	 * @param fileName the folder's name
	 * @param pageIndex the quiz's page, 1-based
	 */
	public void doUpload(String indexLoc, String fileName, int pageIndex) {
		EducationRecord record = new EducationRecord(UUID.randomUUID().toString());
		record.setUserId(mUserId);
		record.setBookId(mBookId);
		record.setExfcId(fileName);
		record.setName(fileName);
		record.setFilePath(indexLoc);
		record.setRecordType(QUIZ_TYPE);
		record.setPageNum(pageIndex);
		record.setTimeCreated(System.currentTimeMillis());
		record.setShareState(EducationRecordUtil.MYUNSHAREDRECORD);
		JSONObject meta = new JSONObject();
		try {
			meta.put(EducationRecordUtil.FILENAME, fileName);
		} catch (JSONException e) {
			// a String value always goes in
		}
		record.setMeta(meta.toString());
		FileHandlerUtil.saveFile(EducationRecordUtil.getFileSendManager(mUserId, mBookId) + File.separator
				+ record.getId() + EducationRecordUtil.JSON, EducationRecordUtil.educationRecordToJson(record, mBookName));
	}
}
