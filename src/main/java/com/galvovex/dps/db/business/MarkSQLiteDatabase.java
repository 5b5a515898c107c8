/*
 * Stores and reads bookmark rows in the educationrecord table, using record_type 1 for audio-file
 * marks and 7 for page marks. Before a row is inserted, InsertMark sets its creation time and
 * passes it to EducationRecordManager.prepareToUpdateOrSave. Both delete methods first load the
 * stored row and hand it to EducationRecordManager.prepareToDelete, then run the SQL delete.
 * Queries turn cursor rows into EducationRecord objects or meta strings, ordered by time_created
 * descending. Lookups by primary key go through a separately opened EducationRecordDao built from
 * the saved context. The SQL calls sit in try blocks that log failures and fall back to false, an
 * empty list or a blank record.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.ArrayList;
import java.util.List;

/***
 * 声音书签、页面书签数据操作类<br>
 *
 */
public class MarkSQLiteDatabase extends DPSSQLiteDatabase {
	private static final String TAG = "DPSSQLiteDatabase";
	/**
	 * Kept so getRecordByID can build its own EducationRecordDao.
	 */
	private Context mContext;
	public MarkSQLiteDatabase(Context context) {
		super(context);
		this.mContext = context;
	}

	/***
	 * 添加录音组件录音文件即加入书签<br>
	 * 
	 * @param eduactionRecord
	 */
    public boolean InsertMark(EducationRecord eduactionRecord) {
		boolean result =false;
		// The timestamp is set before prepareToUpdateOrSave, so the manager already sees the
		// creation time when it receives the record.
		eduactionRecord.setTimeCreated(System.currentTimeMillis());
		EducationRecordManager.prepareToUpdateOrSave(eduactionRecord);
		// Keys are the educationrecord column names, and every field of the record is written,
		// including the caller-supplied id.
		ContentValues cValues = new ContentValues();
		cValues.put("id", eduactionRecord.getId());
		cValues.put("name", eduactionRecord.getName());
		cValues.put("record_type", eduactionRecord.getRecordType());
		cValues.put("time_created",eduactionRecord.getTimeCreated());
		cValues.put("user_id",eduactionRecord.getUserId());
		cValues.put("share_state",eduactionRecord.getShareState());
		cValues.put("book_id",eduactionRecord.getBookId());
		cValues.put("page_num",eduactionRecord.getPageNum());
		cValues.put("exfc_id", eduactionRecord.getExfcId());
		cValues.put("meta", eduactionRecord.getMeta());
		cValues.put("file_path",eduactionRecord.getFilePath());
		try {
			// A thrown exception or a row id of -1 from insert makes this method return false.
			result = getWritableDatabase().insert("educationrecord", null, cValues) != -1;
		} catch (Exception e) {
			LogTag.i(TAG, "插入录音组件的录音文件失败！"+e.getMessage());
		}
		return result;
	}

	/***
	 * 根据录音的文件路径获取书签<br>
	 * 
	 * @param userID
	 * @param bookID
	 * @param pageNum
	 * @param filePath
	 * @return List<String>
	 */
	public List<String> getMarkByFilePath(String userID, String bookID,
			int pageNum, String filePath) {
		List<String> temps = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Only user_id, book_id and file_path are bound parameters; pageNum is pasted into the
			// SQL as a quoted literal, for example page 3 becomes page_num='3'.
			String SQLString = "select meta from educationrecord where user_id=? and record_type=1 "
					+" and book_id=? and page_num='"+pageNum+"' and file_path=? order by time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] {
					String.valueOf(userID), String.valueOf(bookID), String.valueOf(filePath) });
			// No match leaves the list empty. If a row read throws, the rows already added are
			// still returned, so the result is never null.
			if(cursor != null && cursor.moveToFirst()){
				do {
					// Only the meta column is read, so the caller gets one meta string per
					// matching row, newest first.
					String meta = cursor.getString(cursor.getColumnIndexOrThrow("meta"));
					temps.add(meta);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.i(TAG, "获取音频书签失败！");
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return temps ;
	}

	/***
	 * 获取所有页面书签<br>
	 * 
	 * @param userID
	 * @param bookID
	 * @return List<EducationRecord>
	 */
	public List<EducationRecord> getPageMark(String userID, String bookID) {
		List<EducationRecord> pageMarks = new ArrayList<EducationRecord>();
		Cursor cursor = null;
		try {
			// Lists the page marks for every page of the book. The three-argument overload adds a
			// page_num filter.
			String SQLString = "select * from educationrecord where user_id=? "
					+ "and record_type=7 and book_id=? order by time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] {
					String.valueOf(userID), String.valueOf(bookID) });
			if(cursor != null&&cursor.moveToFirst()){				
				do {
					// Each row is copied field by field, so every column named here must exist or
					// getColumnIndexOrThrow throws and the loop ends with the rows read so far.
					EducationRecord record = new EducationRecord();
					record.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
					record.setExfcId(cursor.getString(cursor.getColumnIndexOrThrow("exfc_id")));
					record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
					record.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("book_id")));
					record.setMeta(cursor.getString(cursor.getColumnIndexOrThrow("meta")));
					record.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					record.setPageNum(cursor.getInt(cursor.getColumnIndexOrThrow("page_num")));
					record.setRecordType(cursor.getInt(cursor.getColumnIndexOrThrow("record_type")));
					record.setShareState(cursor.getShort(cursor.getColumnIndexOrThrow("share_state")));
					record.setTimeCreated(cursor.getLong(cursor.getColumnIndexOrThrow("time_created")));
					record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
					pageMarks.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.i(TAG, "获取页面书签失败！");
		}finally{
			if(cursor!=null)cursor.close();
		}
		return pageMarks;
	}

	/***
	 * 根据页页获取当页的页面书签<br>
	 * 
	 * @param userID
	 * @param bookID
	 * @param pageNum
	 * @return List<EducationRecord>
	 */
	public List<EducationRecord> getPageMark(String userID, String bookID,
			int pageNum) {
		List<EducationRecord> pageMarks = new ArrayList<EducationRecord>();
		Cursor cursor = null;
		try {
			// pageNum is concatenated as an unquoted number, for example page 12 gives
			// page_num=12.
			String SQLString = "select * from educationrecord where user_id=? and record_type=7"
			+" and book_id=?"
			+" and page_num="+pageNum+" order by time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] {
					String.valueOf(userID), String.valueOf(bookID) });
			if(cursor != null && cursor.moveToFirst()){
				do {
					EducationRecord record = new EducationRecord();
					record.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
					record.setExfcId(cursor.getString(cursor.getColumnIndexOrThrow("exfc_id")));
					record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
					record.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("book_id")));
					record.setMeta(cursor.getString(cursor.getColumnIndexOrThrow("meta")));
					record.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
					record.setPageNum(cursor.getInt(cursor.getColumnIndexOrThrow("page_num")));
					record.setRecordType(cursor.getInt(cursor.getColumnIndexOrThrow("record_type")));
					record.setShareState(cursor.getShort(cursor.getColumnIndexOrThrow("share_state")));
					record.setTimeCreated(cursor.getLong(cursor.getColumnIndexOrThrow("time_created")));
					record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
					pageMarks.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.i(TAG, "获取页面书签失败！");
		}finally{
			if(cursor!=null)cursor.close();
		}
		return pageMarks ;
	}

	/***
	 * 是否有页面书签<br>
	 * 
	 * @param userID
	 * @param bookID
	 * @param pageNum
	 * @return boolean
	 */
    public boolean hasPageMark(String userID, String bookID, int pageNum) {
		Cursor cursor = null;
		try {
			// Runs the same query as getPageMark(userID, bookID, pageNum) but only checks whether
			// a row exists.
			String SQLString = "select * from educationrecord where user_id=? and record_type=7"
			+" and book_id=?"
			+" and page_num="+pageNum+" order by time_created desc";
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] {
					String.valueOf(userID), String.valueOf(bookID) });
			// One or more matching rows give true. Zero rows give false.
			if(cursor == null || !cursor.moveToFirst()){
				return false;
			}
			int num = cursor.getCount();
			if(num>=1){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			LogTag.i(TAG, "获取页面书签失败！");
		}finally{
			// The finally block closes the cursor even when the try block returns early.
			if(cursor!=null)cursor.close();
		}
		// Reached only after an exception, so a query failure reports that no page mark exists.
		return false;
	}

	/***
	 * 更新录音组件录音文件书签，当前为空实现<br>
	 * 
	 * @param eduactionRecord
	 */
	public void updateMark(EducationRecord eduactionRecord) {
	}

	/***
	 * 根据主键删除书签<br>
	 * 
	 * @param id
	 * @return boolean
	 */

	public boolean deleteMarkByID(String id) {
		boolean result =false;
		// The row is fetched before the delete so that prepareToDelete receives its stored data
		// while it still exists.
		EducationRecord record = getRecordByID(id);
		EducationRecordManager.prepareToDelete(record);

		String SQLString = "delete from educationrecord where id=?";
		try {
			getWritableDatabase().execSQL(SQLString, new Object[] { String.valueOf(id) });
			// Success means execSQL did not throw; the method also returns true when no row had
			// that id.
			result = true;
		} catch (Exception e) {
			LogTag.i(TAG, "删除书签数据失败！");

		}
		return result;
	}

	/***
	 * 根据书签内容删除书签<br>
	 * 
	 * @param eduactionRecord
	 * @return boolean
	 */
	public boolean deleteMark(EducationRecord eduactionRecord) {
		boolean result =false;
		// getRecordByRecord finds the row using the same six fields as the delete below, so the
		// manager gets the stored row, not the caller's copy.
		EducationRecordManager.prepareToDelete(getRecordByRecord(eduactionRecord));
		
		String SQLString = "delete from educationrecord where user_id=? "
				+ "and record_type="+eduactionRecord.getRecordType()+" and book_id=? "
						+ "and page_num='"+eduactionRecord.getPageNum()+"' and file_path=? "
								+ "and meta=?" ;
		try {
			// String.valueOf turns a null field into the text "null", which then only matches rows
			// storing that literal text.
			getWritableDatabase().execSQL(SQLString, new Object[] {
					String.valueOf(eduactionRecord.getUserId()), String.valueOf(eduactionRecord.getBookId()),
					String.valueOf(eduactionRecord.getFilePath()), String.valueOf(eduactionRecord.getMeta()) });
			result = true;
		} catch (Exception e) {
			LogTag.i(TAG, "删除书签数据失败！");
		}
		return result;
	}
	
	/**
	 * Looks up the first row matching user, type, book, page, file path and meta. If nothing
	 * matches or the query fails, it returns a new, unfilled EducationRecord instead of null.
	 */
	public EducationRecord getRecordByRecord(EducationRecord eduactionRecord){
		Cursor cursor = null;
		EducationRecord record = new EducationRecord();
		try {
			// record_type and page_num are concatenated, unquoted, into the SQL. The other four
			// values are bound parameters.
			String SQLString = "select * from educationrecord where user_id=? "
					+ "and record_type="+eduactionRecord.getRecordType()+" and book_id=? "
							+ "and page_num="+eduactionRecord.getPageNum()+" and file_path=? "
									+ "and meta=?" ;
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] {
					String.valueOf(eduactionRecord.getUserId()), String.valueOf(eduactionRecord.getBookId()),
					String.valueOf(eduactionRecord.getFilePath()), String.valueOf(eduactionRecord.getMeta()) });
			if(cursor != null && cursor.moveToFirst()){
				record.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
				record.setExfcId(cursor.getString(cursor.getColumnIndexOrThrow("exfc_id")));
				record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
				record.setBookId(cursor.getString(cursor.getColumnIndexOrThrow("book_id")));
				record.setMeta(cursor.getString(cursor.getColumnIndexOrThrow("meta")));
				record.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				record.setPageNum(cursor.getInt(cursor.getColumnIndexOrThrow("page_num")));
				record.setRecordType(cursor.getInt(cursor.getColumnIndexOrThrow("record_type")));
				record.setShareState(cursor.getShort(cursor.getColumnIndexOrThrow("share_state")));
				record.setTimeCreated(cursor.getLong(cursor.getColumnIndexOrThrow("time_created")));
				record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
			}
		} catch (Exception e) {
			LogTag.i(TAG, "获取页面书签失败！");
		}finally{
			if(cursor!=null)cursor.close();
		}
		return record;
	}
	
	public EducationRecord getRecordByID(String id){
	    // A new DAO is opened for each lookup and closed straight away by closeDao, so no DAO
	    // stays open between calls.
	    IEducationRecordDao iDao = new EducationRecordDao(mContext);
	    EducationRecord record = iDao.getEducationRecordByID(id);
		closeDao(iDao);
		return record;
	}
	
	/**
	 * Closes the DAO and logs any exception from the first close attempt instead of passing it to
	 * getRecordByID.
	 */
	private void closeDao(IEducationRecordDao iDao){
		try {
			iDao.close();
			// closed successfully, so the finally block must not close again
			iDao = null;
		} catch (Exception e) {
			LogTag.i(TAG, "关闭数据库出错");
		}finally{
			if(iDao!=null)iDao.close();
		}
	}
}
