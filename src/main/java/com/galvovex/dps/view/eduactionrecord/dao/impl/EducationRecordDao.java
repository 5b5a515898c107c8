package com.galvovex.dps.view.eduactionrecord.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.table.TableEducationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The educationrecord table: rows to records and back, by id, by plugin, by page and for the record
 * list. Queries give newest first.
 */
public class EducationRecordDao extends DPSSQLiteDatabase implements IEducationRecordDao {

	private static final String TAG = "EducationRecordDao";

	private static final String SELECT = "select * from " + TableEducationRecord.TABLENAME + " where ";

	/** Bookmarks (7) and media position marks (1) have lists of their own, not the record list. */
	private static final String LISTED_TYPES = " and record_type not in (1,7)";

	public EducationRecordDao(Context context) {
		super(context);
	}

	/**
	 * Leaves the database open: its helper is shared by every DAO of the process, and the text
	 * frames save on threads of their own, so closing it here would close it under another save.
	 */
	@Override
	public void close() {
	}

	public static EducationRecord getEducationRecordByCursor(Cursor cursor) {
		EducationRecord record = new EducationRecord();
		record.setId(cursor.getString(cursor.getColumnIndexOrThrow(TableEducationRecord.ID)));
		record.setName(cursor.getString(cursor.getColumnIndexOrThrow(TableEducationRecord.NAME)));
		record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(TableEducationRecord.USER_ID)));
		record.setBookId(cursor.getString(cursor.getColumnIndexOrThrow(TableEducationRecord.BOOK_ID)));
		record.setExfcId(cursor.getString(cursor.getColumnIndexOrThrow(TableEducationRecord.EXFC_ID)));
		record.setRecordType(cursor.getInt(cursor.getColumnIndexOrThrow(TableEducationRecord.RECORD_TYPE)));
		record.setPageNum(cursor.getInt(cursor.getColumnIndexOrThrow(TableEducationRecord.PAGE_NUM)));
		record.setMeta(cursor.getString(cursor.getColumnIndexOrThrow(TableEducationRecord.META)));
		record.setTimeCreated(cursor.getLong(cursor.getColumnIndexOrThrow(TableEducationRecord.TIME_CREATED)));
		record.setShareState(cursor.getInt(cursor.getColumnIndexOrThrow(TableEducationRecord.SHARE_STATE)));
		record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(TableEducationRecord.FILE_PATH)));
		return record;
	}

	private static ContentValues getContentValues(EducationRecord record) {
		ContentValues values = new ContentValues();
		values.put(TableEducationRecord.ID, record.getId());
		values.put(TableEducationRecord.NAME, record.getName());
		values.put(TableEducationRecord.USER_ID, record.getUserId());
		values.put(TableEducationRecord.BOOK_ID, record.getBookId());
		values.put(TableEducationRecord.EXFC_ID, record.getExfcId());
		values.put(TableEducationRecord.RECORD_TYPE, record.getRecordType());
		values.put(TableEducationRecord.PAGE_NUM, record.getPageNum());
		values.put(TableEducationRecord.META, record.getMeta());
		values.put(TableEducationRecord.TIME_CREATED, record.getTimeCreated());
		values.put(TableEducationRecord.SHARE_STATE, record.getShareState());
		values.put(TableEducationRecord.FILE_PATH, record.getFilePath());
		return values;
	}

	/** Runs a whole select of educationrecord rows; an error gives the rows read so far. */
	public List<EducationRecord> rawQueryBySQL(String sql) {
		return query(sql, null);
	}

	private List<EducationRecord> query(String sql, String[] args) {
		List<EducationRecord> list = new ArrayList<EducationRecord>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(getEducationRecordByCursor(cursor));
			}
		} catch (Exception e) {
			LogTag.i(TAG, "查询记录失败：" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static EducationRecord first(List<EducationRecord> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public EducationRecord getEducationRecordByID(String id) {
		return first(query(SELECT + "id=?", new String[] { String.valueOf(id) }));
	}

	@Override
	public EducationRecord getEducationRecordByID(EducationRecord key) {
		return first(query(SELECT + "user_id=? and book_id=? and exfc_id=? and record_type=? order by time_created desc",
				new String[] { String.valueOf(key.getUserId()), String.valueOf(key.getBookId()),
						String.valueOf(key.getExfcId()), String.valueOf(key.getRecordType()) }));
	}

	@Override
	public List<EducationRecord> getEducationRecordByID(String userId, String bookId, String exfcId) {
		return query(SELECT + "user_id=? and book_id=? and exfc_id=? order by time_created desc",
				new String[] { String.valueOf(userId), String.valueOf(bookId), String.valueOf(exfcId) });
	}

	/** The user's records of one type on a page of the book. */
	public List<EducationRecord> getEducationRecordInPage(String userId, String bookId, int pageNum, int type) {
		return query(SELECT + "user_id=? and book_id=? and page_num=? and record_type=? order by time_created desc",
				new String[] { String.valueOf(userId), String.valueOf(bookId), String.valueOf(pageNum),
						String.valueOf(type) });
	}

	/** The user's records that the record list shows, on one page or in the whole book. */
	public List<EducationRecord> getListedRecords(String userId, String bookId, boolean wholeBook, int pageNum) {
		if (wholeBook) {
			return query(SELECT + "user_id=? and book_id=?" + LISTED_TYPES + " order by time_created desc",
					new String[] { String.valueOf(userId), String.valueOf(bookId) });
		}
		return query(SELECT + "user_id=? and book_id=? and page_num=?" + LISTED_TYPES + " order by time_created desc",
				new String[] { String.valueOf(userId), String.valueOf(bookId), String.valueOf(pageNum) });
	}

	/** Records that others shared to this pad (share state 1), not the user's own. */
	public List<EducationRecord> getOthersSharedRecords(String userId) {
		return query(SELECT + "share_state=1 and user_id<>?", new String[] { String.valueOf(userId) });
	}

	@Override
	public boolean save(EducationRecord record) {
		try {
			return getWritableDatabase().insert(TableEducationRecord.TABLENAME, null, getContentValues(record)) != -1;
		} catch (Exception e) {
			LogTag.i(TAG, "保存记录失败：" + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean updateEducationRecordByID(EducationRecord record) {
		try {
			return getWritableDatabase().update(TableEducationRecord.TABLENAME, getContentValues(record), "id=?",
					new String[] { String.valueOf(record.getId()) }) > 0;
		} catch (Exception e) {
			LogTag.i(TAG, "更新记录失败：" + e.getMessage());
			return false;
		}
	}

	/** Writes the record's name and time onto its row. */
	public boolean renameRecord(EducationRecord record) {
		ContentValues values = new ContentValues();
		values.put(TableEducationRecord.NAME, record.getName());
		values.put(TableEducationRecord.TIME_CREATED, record.getTimeCreated());
		try {
			return getWritableDatabase().update(TableEducationRecord.TABLENAME, values, "id=?",
					new String[] { String.valueOf(record.getId()) }) > 0;
		} catch (Exception e) {
			LogTag.i(TAG, "重命名记录失败：" + e.getMessage());
			return false;
		}
	}

	/** @return whether a row had the record's id */
	public boolean deleteById(EducationRecord record) {
		try {
			return getWritableDatabase().delete(TableEducationRecord.TABLENAME, "id=?",
					new String[] { String.valueOf(record.getId()) }) > 0;
		} catch (Exception e) {
			LogTag.i(TAG, "删除记录失败：" + e.getMessage());
			return false;
		}
	}

	public void deleteAll() {
		getWritableDatabase().delete(TableEducationRecord.TABLENAME, null, null);
	}
}
