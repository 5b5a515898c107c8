/*
 * Stores and reads book certificates in the book_cer table through the DBInterface helpers. A row
 * is identified by uuid, user_id and use_time together, and getPrimarykey builds that WHERE clause
 * from escaped values. insertOrUpdate checks isExists first, then writes through
 * getContentValuesByBookCert. Reads go through getBookCerByCursor. A null use_time is stored and
 * matched as an empty string, so writes and existence checks agree on the same row.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书证书表相关的数据库操作
 */
public class BookCertSQLiteData extends DBInterface {

	public BookCertSQLiteData(Context context) {
		super(context);
	}

	/**
	 * Each value passes through quote, so an id containing a single quote cannot end the SQL
	 * literal early.
	 */
	public String getPrimarykey(String uuid, String userId,
			String useTime) {
		return "uuid=" + quote(uuid) + " AND user_id=" + quote(userId)
				+ " AND use_time = " + quote(useTime);
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles embedded ones, e.g. O'Neil
	 * becomes 'O''Neil'; String.valueOf turns a null argument into the text null before escaping.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Builds the body of an IN list, e.g. ["a","b"] gives 'a','b'; a null or empty list gives an
	 * empty string.
	 */
	private static String quoteAll(List<String> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(quote(value));
			}
		}
		return sb.toString();
	}

	public boolean isExists(String uuid, String userId,
			String useTime) {
		// getContentValuesByBookCert writes a null use_time as "", so the lookup must use "" to
		// find that row.
		useTime = useTime == null ? "" : useTime;
		return super.isExists("book_cer",
				getPrimarykey(uuid, userId, useTime));
	}

	public boolean insert(ContentValues value) {

		return super.insert("book_cer", value);
	}

	public boolean insert(BookCert bookCer) {
		ContentValues value = getContentValuesByBookCert(bookCer, 0);
		return super.insert("book_cer", value);
	}

	public boolean update(ContentValues value, String uuid,
			String userId, String year) {
		return super.update("book_cer", value,
				getPrimarykey(uuid, userId, year));
	}

	/**
	 * The key's use_time is normalised to "" in the same way as the stored value, so the row
	 * written by insert is the one updated.
	 */
	public boolean update(BookCert bookCer) {
		ContentValues value = getContentValuesByBookCert(bookCer, 1);
		return super.update("book_cer", value,
				getPrimarykey(bookCer.getUuid(),
						bookCer.getUser_id(), bookCer.getUse_time() == null ? "" : bookCer.getUse_time()));
	}
	
	public boolean updateUseNum(String uuid, String userId, String useTime, int useNum) {
		ContentValues value = new ContentValues();
		value.put("use_num", useNum);
		return super.update("book_cer", value, getPrimarykey(uuid, userId, useTime));
	}

	/**
	 * Chooses insert or update by the composite key; any exception is logged and reported as
	 * false.
	 */
	public boolean insertOrUpdate(BookCert aBookCer) {
		boolean resultFlag = false;
		try {
			if (!isExists(aBookCer.getUuid(),
					aBookCer.getUser_id(),
					aBookCer.getUse_time() == null ? "" : aBookCer.getUse_time())) {
				resultFlag = insert(aBookCer);
			} else {
				resultFlag = update(aBookCer);
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "插入图书证书失败：" + e.getMessage());
		}
		return resultFlag;
	}

	public Cursor query(String[] columns, String selection) {

		return super.query("book_cer", columns, selection);
	}

	public Cursor query(String[] columns, String selection,
			String groupBy, String having, String orderBy, String limit) {
		return super.query("book_cer", columns, selection, groupBy,
				having, orderBy, limit);
	}

	/**
	 * Matches on uuid alone and maps only the first row; returns null when nothing matches or the
	 * query fails, and the cursor is closed in every case.
	 */
	public BookCert query(String id) {

		Cursor cursor = null;
		BookCert bookCer = null;
		try {
			cursor = super.query("book_cer", null, "uuid="
					+ quote(id));
			if (null != cursor && cursor.moveToFirst()) {
				bookCer = getBookCerByCursor(cursor);
			} else {
				LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 不存在" + id
						+ "的信息");
			}
		} catch (Exception e) {

			LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 出错："
					+ e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookCer;
	}

	/**
	 * 根据userid获取该用户的所有证书信息
	 * @param user_id
	 */
	public List<BookCert> queryByUserId(String user_id) {

		Cursor cursor = null;
		List<BookCert> bookCers = new ArrayList<BookCert>();
		try {
			// A successful result is never empty: with no rows, or on an exception, the method
			// returns null rather than an empty list.
			cursor = super.query("book_cer", null, "user_id="+ quote(user_id));
			if (null != cursor && cursor.moveToFirst()) {
				do {
					bookCers.add(getBookCerByCursor(cursor));
				} while (cursor.moveToNext());
			} else {
				LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 不存在" + user_id
						+ "的信息");
				return null;
			}
		} catch (Exception e) {

			LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 出错："
					+ e.getMessage());
			return null;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookCers;
	}
	
	
	/**
	 * 根据userid获取该用户的所有馆证书uuid
	 * @param user_id
	 */
	public List<String> queryLenterCenterUuidsByUserId(String user_id) {

		Cursor cursor = null;
		List<String> cerUuids = new ArrayList<String>();
		try {
			// Only certificates with renew_type 7 are selected, and only their uuid column is read
			// from each row.
			cursor = super.query("book_cer", null, "user_id="+ quote(user_id) + " "+ "and renew_type = 7");
			if (null != cursor && cursor.moveToFirst()) {
				do {
					cerUuids.add(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
				} while (cursor.moveToNext());
			} else {
				LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 不存在" + user_id
						+ "的信息");
				return null;
			}
		} catch (Exception e) {

			LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 出错："
					+ e.getMessage());
			return null;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cerUuids;
	}

	private BookCert getBookCerByCursor(Cursor cursor) {
		BookCert bookCer = new BookCert();
		int renew_type = cursor.getInt(cursor
				.getColumnIndexOrThrow("renew_type"));
		// 只有续订类型为3或6时才读取日期信息
		if (3 == renew_type
				|| 6 == renew_type) {
			bookCer.setBegin_date(cursor.getLong(cursor
					.getColumnIndexOrThrow("begin_date")));
			bookCer.setCan_active_date(cursor.getLong(cursor
					.getColumnIndexOrThrow("can_active_date")));
			bookCer.setEnd_date_extend(cursor.getLong(cursor
					.getColumnIndexOrThrow("enddate_extend")));
			bookCer.setEnd_date(cursor.getLong(cursor
					.getColumnIndexOrThrow("enddate")));
		}
		bookCer.setAuth_state(cursor.getInt(cursor
				.getColumnIndexOrThrow("auth_state")));
		bookCer.setUuid(cursor.getString(cursor
				.getColumnIndexOrThrow("uuid")));
		bookCer.setRenew_type(renew_type);
		bookCer.setSum_num(cursor.getInt(cursor
				.getColumnIndexOrThrow("sum_num")));
		bookCer.setUse_num(cursor.getInt(cursor
				.getColumnIndexOrThrow("use_num")));
		bookCer.setUse_time(cursor.getString(cursor
				.getColumnIndexOrThrow("use_time")));
		bookCer.setUser_id(cursor.getString(cursor
				.getColumnIndexOrThrow("user_id")));
		bookCer.setMainxml(cursor.getString(cursor.getColumnIndexOrThrow("mainxml")));

		return bookCer;
	}

	/**
	 * Writes every column, including the dates, whatever the renew type; the state argument does
	 * not change the mapping.
	 */
	private ContentValues getContentValuesByBookCert(BookCert bookCert, int state) {
		ContentValues value = new ContentValues();
		value.put("uuid", bookCert.getUuid());
		value.put("user_id", bookCert.getUser_id());
		value.put("renew_type", bookCert.getRenew_type());
		value.put("sum_num", bookCert.getSum_num());
		value.put("use_num", bookCert.getUse_num());
		String useTime = bookCert.getUse_time()==null?"":bookCert.getUse_time();
		value.put("use_time",useTime );
		value.put("auth_state", bookCert.getAuth_state());
		value.put("begin_date", bookCert.getBegin_date());
		value.put("can_active_date", bookCert.getCan_active_date());
		value.put("enddate_extend", bookCert.getEnd_date_extend());
		value.put("enddate", bookCert.getEnd_date());
		value.put("mainxml", bookCert.getMainxml());
		return value;
	}

	/**
	 * 删除所有的图书证书信息
	 */
	public void deleteAllInfo() {

		String SQLString = "DELETE FROM book_cer";
		getWritableDatabase().execSQL(SQLString);
	}
	
	public void deletePersonUser(){
		// Removes only rows whose renew_type is 3, leaving certificates of other types.
		String SQLString = "DELETE FROM book_cer where renew_type = '3'";
		getWritableDatabase().execSQL(SQLString);
	}
	
	/**
	 * 删除这个人的证书信息
	 */
	public void deleteByUserID(String userID){
		String whereClause="user_id= "+quote(userID) ;
		getWritableDatabase().delete("book_cer", whereClause, null);
	}
	
	/**
	 * 根据uuid，userId 删除证书
	 * @param existedCerts 要删除的证书uuid
	 * @param userID 用户id
	 */
	public void deleteCertsByUserID(final List<String> existedCerts,String userID){
		// The uuid list is escaped and joined by quoteAll, and user_id is also matched, so another
		// user's certificate with the same uuid is kept.
		String whereClause="user_id= "+quote(userID) + " and uuid in ( "+quoteAll(existedCerts)+" )";
		getWritableDatabase().delete("book_cer", whereClause, null);
	}
}
