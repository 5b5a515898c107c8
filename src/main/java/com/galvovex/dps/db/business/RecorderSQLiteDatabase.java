/*
 * Handles audio recordings tied to one book page and one playback widget, kept as educationrecord
 * rows queried with record_type 21, plus files on disk. Reads go either through EducationRecordDao
 * or directly through the readable database inherited from DPSSQLiteDatabase.
 * getPageRecorderFilePath keeps one recording per page and widget and removes the rest through
 * deleteRecordFileByPath. That method clears the manager entry, the row and the file directory
 * together. insertRecorder stamps the time and type before writing and then notifies
 * EducationRecordManager.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByCreateTime;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecorderSQLiteDatabase extends DPSSQLiteDatabase {
	private static final String TAG = "RecorderSQLiteDatabase";
	
	/**
	 * Kept so that each call can build its own EducationRecordDao.
	 */
	private Context mContext;
	
	public RecorderSQLiteDatabase(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 该组件一页取一个录音文件在PAD电子书阅读里，EXFC_ID传的是一页的播放插件的ID
	 * USERID + "_" + BOOKID + "_" + PAGE + "_" + EXFCID
	 * 
	 * @return 该页的录音记录列表
	 */
	public List<EducationRecord> getRecorderFilesPath(String userId,
			String bookId, int pageNum, int exfcId) {
		// userId and bookId are quoted with sqlEscapeString, exfcId is compared as quoted text and
		// pageNum as a number, and the newest rows come first.
		String SQLString = "select  * from educationrecord where user_id="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(userId))
				+ " and record_type=21" + " and book_id="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(bookId))
				+ " and page_num=" + pageNum + " and exfc_id='"
				+ exfcId + "' order by time_created desc";
		List<EducationRecord> eduRList = new ArrayList<EducationRecord>();

		EducationRecordDao dao = new EducationRecordDao(mContext);
		// The DAO's result replaces the empty list made above, and the DAO is closed right after
		// this single query.
		eduRList = dao.rawQueryBySQL(SQLString);
		dao.close();

		return eduRList;
	}

	/*
	 * 一个页有多个录音文件，按照条件组合一个页面的唯一对一个路径 userId + "_" +bookId + "_" + pageNum + "_" +exfcId
	 */
	public String getPageRecorderFilePath(String userId, String bookId,
			int pageNum, int exfcId) {

		// userId and bookId are bound as arguments; the other conditions are the same as in
		// getRecorderFilesPath.
		String SQLString = "select * from educationrecord where user_id=?"
				+ " and record_type=21" + " and book_id=?"
				+ " and page_num=" + pageNum + " and exfc_id='"
				+ exfcId + "' order by time_created";
		Cursor cursor = null;
		List<EducationRecord> educationRecordList = new ArrayList<EducationRecord>();
		EducationRecord eduRecord = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString,
					new String[] { String.valueOf(userId), String.valueOf(bookId) });
			// If the query fails, the list stays empty and the method returns null.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					eduRecord = EducationRecordDao
							.getEducationRecordByCursor(cursor);
					educationRecordList.add(eduRecord);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

			LogTag.i(TAG, "查找 userID=" + userId + ",bookID=" + bookId
					+ ",pageNum=" + pageNum + "页码中的录音文件失败！"
					+ e.getMessage());


		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		String path = null;
		
		if (educationRecordList != null && educationRecordList.size() > 0) {
			
			int length = educationRecordList.size();
			/**
			 * 只保留最新的一条数据，其他的删除掉这个数据库中的一条录音信息及文件
			 */

			ComparatorByCreateTime cByCreateTime = new ComparatorByCreateTime();
			// Whichever record ComparatorByCreateTime puts first is kept; every later one is
			// deleted together with its files.
			Collections.sort(educationRecordList, cByCreateTime);

			for (int i = 1; i < length; i++) {
				EducationRecord record = educationRecordList.get(i);
				deleteRecordFileByPath(record);
			}
			if(length == 0){
				return null;
			}
			EducationRecord record = educationRecordList.get(0);
			// The .amr file is preferred; the .mp3 path replaces it only when the .amr is missing
			// and the .mp3 exists, so when neither exists the .amr path is still returned.
			path = EducationRecordUtil.getFileName(record.getUserId(),
					record.getId(), "record.amr");
			
			String mp3Path = EducationRecordUtil.getFileName(record.getUserId(),
					record.getId(), "record.mp3");
			File file = new File(path);
			if (!file.exists()) {
				File file_mp3 = new File(mp3Path);
				if (file_mp3.exists()) {
					path = mp3Path;
				}
			}
		}

		return path;
	}

	/**
	 * 插入录音组件的录音文件
	 * 
	 * @param eduactionRecord
	 * @return true表示成功 false表示失败
	 */
	public boolean insertRecorder(EducationRecord eduactionRecord) {
		boolean flag = false;
		// Time and type are set on the passed object itself before the values are built, so the
		// caller sees them too.
		eduactionRecord.setTimeCreated(System.currentTimeMillis());
		eduactionRecord.setRecordType(EducationRecordUtil.RECORD_AUDIO_TYPE);
		ContentValues cValues = new ContentValues();
		cValues.put("id", eduactionRecord.getId());
		cValues.put("name", eduactionRecord.getName());
		cValues.put("record_type",
				eduactionRecord.getRecordType());
		cValues.put("time_created",
				eduactionRecord.getTimeCreated());
		cValues.put("user_id", eduactionRecord.getUserId());
		cValues.put("share_state",
				eduactionRecord.getShareState());
		cValues.put("book_id", eduactionRecord.getBookId());
		cValues.put("page_num", eduactionRecord.getPageNum());
		cValues.put("exfc_id", eduactionRecord.getExfcId());
		cValues.put("meta", eduactionRecord.getMeta());
		try {
			flag = getWritableDatabase().insert("educationrecord", null,
					cValues) != -1;
			// Runs after the insert whether or not insert returned -1; only an exception skips it.
			EducationRecordManager.prepareToUpdateOrSave(eduactionRecord);
		} catch (Exception e) {

			LogTag.i(TAG, "插入录音组件的录音文件失败！" + e.getMessage());

			flag = false;
		}

		return flag;
	}

	/**
	 * 删除录音文件和数据库的记录
	 * 
	 * @param record
	 */
	public boolean deleteRecordFileByPath(EducationRecord record) {

		EducationRecordDao dao = new EducationRecordDao(mContext);
		// The manager is told first, then the row is deleted, and then the record's whole
		// directory, found by getFileName with a null file name, is removed.
		EducationRecordManager.prepareToDelete(record);
		dao.deleteById(record);
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(
				record.getUserId(), record.getId(), null));
		dao.close();

		// Always true; this method does not report failures of the DAO or of the file deletion.
		return true;

	}
	
	

}
