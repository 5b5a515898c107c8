/*
 * Keeps user-named book groups in the bookgroup table, keyed by the numeric groupid column.
 * insertOrUpdate builds a groupid clause with getPrimarykey, checks it with isExist, then calls
 * insert or update. Both of those write only groupname and user_id, so groupid is never set or
 * changed by them. Name lookups bind the name as a query argument, while the id-based calls put
 * the integer straight into the clause.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.IDPSDatabase;
import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class BookGroupSQLiteDatabase extends DBInterface implements
		IDPSDatabase<BookGroup> {

	public BookGroupSQLiteDatabase(Context context) {
		super(context);
	}


	/**
	 * Only the first key is used and it is not quoted, so it must be a numeric group id, e.g. "5"
	 * gives groupid=5.
	 */
	@Override
	public String getPrimarykey(String... key) {
		return "groupid=" + key[0];
	}

	/**
	 * The argument is a complete WHERE clause, as returned by getPrimarykey, not a bare id.
	 */
	@Override
	public boolean isExist(String primaryKey) {
		return super.isExists("bookgroup", primaryKey);
	}


	@Override
	public boolean insert(BookGroup e) {
		return super.insert("bookgroup",
				getContentValuesByE(e, IDPSDatabase.TYPE_INSERT));
	}


	@Override
	public boolean update(BookGroup e) {
		return super.update("bookgroup", getContentValuesByE(e, IDPSDatabase.TYPE_UPDATE),
				getPrimarykey(e.getGroupId() + ""));
	}


	/**
	 * Any exception from the existence check or the write is swallowed, and the method returns
	 * false.
	 */
	@Override
	public boolean insertOrUpdate(BookGroup bookGroup) {
		boolean resultFlag = false;
		try {
			if (!isExist(getPrimarykey(bookGroup.getGroupId() + ""))) {
				resultFlag = insert(bookGroup);
			} else {
				resultFlag = update(bookGroup);
			}
		} catch (Exception ex) {
			// 失败时返回false
		}
		return resultFlag;
	}


	@Override
	public boolean batch(List<BookGroup> es, int flag) {
		return false;
	}


	@Override
	public ContentValues getContentValuesByE(BookGroup e, int state) {
		ContentValues value = new ContentValues();
		value.put("groupname", e.getGroupName());
		value.put("user_id", e.getUser_id());
		return value;
	}


	@Override
	public BookGroup getEByCursor(Cursor cursor) {
		BookGroup bookGroup = new BookGroup();
		bookGroup.setGroupId(cursor.getInt(cursor
				.getColumnIndexOrThrow("groupid")));
		bookGroup.setGroupName(cursor.getString(cursor
				.getColumnIndexOrThrow("groupname")));
		bookGroup.setUser_id(cursor.getString(cursor
				.getColumnIndexOrThrow("user_id")));
		return bookGroup;
	}
	

	/**
	 * Returns an empty list when the table has no rows, and null only when the query throws.
	 */
	public List<BookGroup> getAllBookGroups() {
		List<BookGroup> bookGroups = new ArrayList<BookGroup>();
		Cursor cursor = null;
		try {
			String SQLString = "select * from bookgroup";
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (null != cursor && cursor.moveToFirst()) {
				do {
					bookGroups.add(getEByCursor(cursor));
				} while (cursor.moveToNext());
			} else {
				LogTag.i("DPSSQLiteDatabase", "query 不存在对应的信息");
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "query 出错：" + e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookGroups;
	}

	public ArrayList<String> getAllGroupName() {
		String SQLString = "select groupname from bookgroup";
		Cursor cursor = null;
		ArrayList<String> result = new ArrayList<String>();
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (null != cursor && cursor.moveToFirst()) {
				do {
					// Column 0 is groupname because the query selects only that column; on an
					// error, the names collected before it are still returned.
					result.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			LogTag.error("DPSSQLiteDatabase", "getAllGroupName 出错！");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public boolean isExist(int groupId) {
		return super.isExists("bookgroup", "groupid="
				+ groupId);
	}

	public boolean isExistGroupName(String groupName) {
		String SQLString = "select count(*) from bookgroup where groupname=?";
		Cursor cursor = null;
		boolean result = false;
		try {
			// The name is passed as a bound argument, so quotes in it need no escaping.
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { groupName });
			if (null != cursor && cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {

					result = true;
				}
			}
		} catch (Exception e) {
			LogTag.error("DPSSQLiteDatabase", "isExistGroupName 出错！");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 重命名
	 * 
	 * @param groupId
	 * @param newName
	 */
	public boolean rename(int groupId, String newName) {
		ContentValues value = new ContentValues();
		value.put("groupname", newName);
		// Only groupname is changed; user_id is left as it was.
		return super.update("bookgroup", value,
				getPrimarykey(groupId + ""));
	}

	/**
	 * 根据id删除
	 * 
	 * @param groudpId
	 */
	public boolean deleteBookGroup(int groudpId) {
		return super.delete("bookgroup", "groupid=" + groudpId);
	}

}
