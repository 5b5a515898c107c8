/*
 * Wraps the shared helper from DPSSQLiteDatabase with generic insert, update, delete and query
 * calls. Each passes its where string as raw SQL with no bind arguments. The write methods log any
 * exception, return false and close the shared helper in finally. The query methods leave the
 * database open and return a Cursor, or null on error, which the caller must close; isExists
 * builds on them.
 */
package com.galvovex.dps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.utils.LogTag;

/**
 * 数据库通用类，详细实现请在对应的表内，
 * 该类用于直接对数据库处理进行操作
 *
 */

public class DBInterface extends DPSSQLiteDatabase {

	public DBInterface(Context context) {
		super(context);
	}

	/**
	 * 插入
	 *
	 * @param table
	 * @param data
	 * @return
	 */
	public boolean insert(String table, ContentValues data) {
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id
		// counts as success.
		boolean flag = false;
		try {
			long insertResult = getWritableDatabase().insert(table, null, data);
			if (insertResult > 0) flag = true;
		} catch (Exception e) {
			LogTag.i(DPSSQLiteDatabase.TAG, "insert 出错：" + e.getMessage());
		} finally {
			close();
		}
		return flag;
	}

	/**
	 * 删除
	 *
	 * @param table
	 * @return
	 */
	public boolean delete(String table, String where) {
		boolean flag = false;
		try {
			getWritableDatabase().delete(table, where, null);
			// Set whenever no exception is thrown, so a where clause that matches zero rows still
			// returns true.
			flag = true;
		} catch (Exception e) {
			LogTag.i(DPSSQLiteDatabase.TAG, "delete 出错：" + e.getMessage());
		} finally {
			close();
		}
		return flag;
	}

	/**
	 * 更新
	 *
	 * @param table
	 * @param data
	 * @param where
	 * @return
	 */
	public boolean update(String table, ContentValues data, String where) {
		boolean flag = false;
		try {
			int updateResult = getWritableDatabase().update(table, data, where,
					null);
			// update returns the number of changed rows, so zero matches gives false even without
			// an error.
			if (updateResult > 0) {
				flag = true;
			}
		} catch (Exception e) {
			LogTag.i(DPSSQLiteDatabase.TAG, "update 出错：" + e.getMessage());
		} finally {
			close();
		}
		return flag;
	}

	public Cursor query(String table, String[] columns, String where,
						String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		try {
			// Not closed here because the returned Cursor still reads from the database.
			cursor = getReadableDatabase().query(table, columns, where, null, groupBy, having, orderBy, limit);
		} catch (Exception e) {
			LogTag.i(DPSSQLiteDatabase.TAG, "query 出错：" + e.getMessage());
		}
		return cursor;
	}

	public Cursor query(String table, String[] columns, String where) {
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(table, columns, where, null, null, null, null, null);
		} catch (Exception e) {
			LogTag.i(DPSSQLiteDatabase.TAG, "query 出错：" + e.getMessage());
		}
		return cursor;
	}

	/**
	 * 查询表中是否恰好存在一条符合条件的记录
	 *
	 * @param key  表名
	 * @param where 查询条件
	 * @return true-恰好存在一条记录，否则false
	 */
	public boolean isExists(String key, String where) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			cursor = query(key, null, where);
			if (cursor != null && cursor.moveToFirst()) {
				int size = cursor.getCount(); // 符合条件的对象大小
				// Only exactly one row gives true; for example, two matching rows give a size of 2
				// and therefore false.
				if (size == 1) {
					flag = true;
				}
			}
		} catch (Exception e) {
			LogTag.i(DPSSQLiteDatabase.TAG, "getCohort 出错：" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

}
