/*
 * Keeps the discipline table of id, name and description rows in step with Discipline objects,
 * through handles inherited from DBInterface. insertOrUpdate checks for an existing id through
 * getDiscipline before choosing insert or update. insertDiscipline is a plain insert that returns
 * nothing. Deletes remove one row or every row. Reads map rows with getDisciplineByCursor and
 * close their cursors in finally blocks.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

public class DisciplineSQLiteData extends DBInterface {

	public DisciplineSQLiteData(Context aContext) {
		super(aContext);
	}

	/**
	 * Returns true when a row was inserted or at least one row was updated.
	 */
	public boolean insertOrUpdate(Discipline aDiscipline) {
		boolean insertResult = true;
		ContentValues value = new ContentValues();
		value.put("id", aDiscipline.getId());
		value.put("name", aDiscipline.getName());
		value.put("description", aDiscipline.getDescription());
		// 查看对应的id是否存在，如果不存在，就直接插入，否则，采用更新策略
		Discipline queryDiscipline = getDiscipline(aDiscipline.getId());
		if (queryDiscipline == null) {
			try {
				LogTag.i("DPSSQLiteDatabase", "discipline插入数据成功!");
				long rc = getWritableDatabase().insert("discipline", null,
						value);
				// insert returns -1 on failure; a rowid of 0 is also counted as failure by this
				// test.
				if (rc <= 0) {
					insertResult = false;
				}
			} catch (Exception e) {
				LogTag.i("DPSSQLiteDatabase", "discipline插入数据失败！");
				insertResult = false;
			}
		} else {
			// 此处执行更新逻辑
			long rc = 0;
			// The update count is 0 when no row with this id matched, which is reported as false.
			rc = getWritableDatabase().update("discipline", value,
					"id=?", new String[] { String.valueOf(aDiscipline.getId()) });
			if(rc<=0){
				insertResult = false;
			}
		}
		
		return insertResult;
	}

	/**
	 * 删除之前所有的学科信息
	 * 
	 * @return
	 */
	public boolean deleteAllDiscipline() {
		boolean deleteResult = false;
		try {
			String sql = "delete from discipline";
			// Removes every row; the result is true once the statement runs, even on an already
			// empty table.
			getWritableDatabase().execSQL(sql);
			deleteResult = true;
		} catch (Exception e) {
			e.printStackTrace();
			deleteResult = false;
			LogTag.error("DPSSQLiteDatabase", "deleteAllDiscipline");
		}
		return deleteResult;
	}

	/**
	 * 将学科信息插入数据库
	 * 
	 * @param discipline
	 */
	public void insertDiscipline(Discipline discipline) {
		// Unlike insertOrUpdate there is no existence check and no result, so an insert returning
		// -1 or a caught exception shows only in the log.
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", discipline.getId());
		contentValues.put("name", discipline.getName());
		contentValues.put("description", discipline.getDescription());
		try {
			getWritableDatabase().insert("discipline", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
			LogTag.error("DPSSQLiteDatabase", "insertDiscipline 出错！");
		}
	}
	
	public boolean deleteDiscipline(String aDisciplineId) {
		boolean deleteResult = false;
		String SQLString = "DELETE FROM discipline WHERE id=?";
		try {
			// True only means the statement ran; an id with no matching row still returns true.
			getWritableDatabase().execSQL(SQLString, new Object[] { String.valueOf(aDisciplineId) });
			deleteResult = true;
		} catch (Exception e) {
			e.printStackTrace();
			deleteResult = false;
		}
		return deleteResult;
	}
	
	/**
	 * 返回数据库中所有的学科信息
	 * 
	 * @return
	 */
	public ArrayList<Discipline> getDisciplineList() {
		// The list is created up front, so callers get an empty list, never null, for an empty
		// table or a failed query.
		ArrayList<Discipline> disciplineList = new ArrayList<Discipline>();
		Cursor cursor = null;
		String sql = "SELECT * FROM discipline";
		try {
			cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Discipline discipline = getDisciplineByCursor(cursor);
					disciplineList.add(discipline);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure partway through the loop keeps the rows already added, so the returned
			// list may be partial.
			e.printStackTrace();
			LogTag.i("DPSSQLiteDatabase", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return disciplineList;
	}

	public Discipline getDiscipline(String aDisciplineId) {
		Discipline aDiscipline = null;
		Cursor cursor = null;
		String sql = "SELECT * FROM discipline WHERE id=?";
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(aDisciplineId) });
			// Only the first matching row is mapped; no match or a swallowed error leaves the
			// result null.
			if (cursor != null && cursor.moveToFirst()) {
				aDiscipline = getDisciplineByCursor(cursor);
			}
		} catch (Exception e) {
			// 查询失败时按不存在处理
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return aDiscipline;
	}

	/**
	 * 将Cursor转换为Discipline
	 * 
	 * @param cursor
	 * @return 返回Discipline对象
	 */
	private Discipline getDisciplineByCursor(Cursor cursor) {
		// Reads the cursor's current row only; getColumnIndexOrThrow throws if a column is absent,
		// which the calling method's catch handles.
		Discipline aDiscipline = new Discipline();
		aDiscipline.setId(cursor.getString(cursor
				.getColumnIndexOrThrow("id")));
		aDiscipline.setName(cursor.getString(cursor
				.getColumnIndexOrThrow("name")));
		aDiscipline.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow("description")));
		return aDiscipline;
	}
}
