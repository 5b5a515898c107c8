/*
 * Reads and writes rows of the cohort table through the database handles inherited from
 * DBInterface. It maps each row's id, user_id, begin_year, class_name and grade columns to and
 * from a Cohort object. Write methods catch exceptions and report success as a boolean. Read
 * methods map rows through getCohortByCursor and close their cursor in a finally block. Lookups
 * return null when nothing matches or the query fails.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class CohortSQLiteData extends DBInterface {

	public CohortSQLiteData(Context aContext) {
		super(aContext);
	}
	
	/**
	 * False when insert raises an exception or returns the row id -1.
	 */
	public boolean insertGrade(Cohort aCohort) {
		boolean insertResult = false;
		ContentValues values = new ContentValues();
		// These column keys must match the names getCohortByCursor reads back, or stored values
		// will not round-trip.
		values.put("id", aCohort.getId());
		values.put("user_id", aCohort.getUserId());
		values.put("begin_year", aCohort.getBeginyear());
		values.put("class_name", aCohort.getClassName());
		values.put("grade", aCohort.getGrade());
		try {
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so both the -1
			// result and a caught exception end as false.
			insertResult = getWritableDatabase().insert("cohort", null, values) != -1;
		} catch (Exception e) {
			insertResult = false;
			LogTag.i("DPSSQLiteDatabase", "插入班级信息失败！" + e.getMessage());
		}
		return insertResult;
	}

	/**
	 * 删除班级信息
	 * @param aCohortId
	 * @return
	 */
	public boolean deleteCohort(String aCohortId) {
		boolean deleteResult = false;
		String SQLString = "DELETE FROM cohort WHERE id=?";
		try {
			// execSQL reports no count of deleted rows, so true only means the statement ran; an
			// id with no row still returns true.
			getWritableDatabase().execSQL(SQLString, new Object[] { String.valueOf(aCohortId) });
			deleteResult = true;
			LogTag.i("DPSSQLiteDatabase", "cohort删除答题记录成功！");
		} catch (Exception e) {
			deleteResult = false;
			LogTag.i("DPSSQLiteDatabase", "cohort删除答题记录失败！");
		}
		return deleteResult;
	}

	/**
	 * 返回userid的所有班级数据，没有数据时返回null
	 * @param userid
	 * @return
	 */
	public List<Cohort> getAllCohortByUserId(String userid) {
		Cursor cursor = null;
		List<Cohort> mCohorts = null;
		String sql = "SELECT * FROM cohort where user_id =?";
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(userid) });
			// moveToFirst is false for an empty result, so the list is only created once a row
			// exists; a user with no cohorts gets null, not an empty list.
			if (cursor != null && cursor.moveToFirst()) {
				
				mCohorts = new ArrayList<Cohort>();
				do {
					Cohort course = getCohortByCursor(cursor);
					mCohorts.add(course);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "getAllCohort出错："+e.getMessage());
			// A failure partway through the loop drops the rows already mapped and returns null,
			// the same as no match.
			mCohorts = null;
		}finally{		
			if(cursor!=null){
				cursor.close();			
			}
		}
		
		return mCohorts;
	}
	
	public Cohort getCohortByID(String cohortID){
		Cohort aCohort = null;
		Cursor cursor = null;
		String SQLString = "SELECT * FROM cohort WHERE id=?";
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(cohortID) });
			// Only the first matching row is mapped; any further rows with the same id are
			// ignored.
			if (cursor != null && cursor.moveToFirst()) {
				aCohort = getCohortByCursor(cursor);
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "getCohortByID 出错:"+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return aCohort;
	}
	
	/**
	 * 根据cursor获取Cohort
	 * 
	 * @param cursor
	 * @return
	 */
	private Cohort getCohortByCursor(Cursor cursor){
		// Reads the cursor's current row without moving it; getColumnIndexOrThrow throws if a
		// column is missing, which each caller's catch turns into a null result.
		Cohort aCohort = new Cohort();
		aCohort.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		aCohort.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
		aCohort.setClassName(cursor.getString(cursor.getColumnIndexOrThrow("class_name")));
		aCohort.setBeginyear(cursor.getString(cursor.getColumnIndexOrThrow("begin_year")));
		aCohort.setGrade(cursor.getString(cursor.getColumnIndexOrThrow("grade")));
		return aCohort;
	}
	
	/**
	 * Returns the id of the first cohort row found for the user, or null when there is none or the
	 * query fails; with several cohorts the query has no ORDER BY, so which id comes first is not
	 * fixed.
	 */
	public String getCohortIDByUserID(String userID){
		String cohortID = null;
		Cursor cursor = null;
		String SQLString = "select id from cohort where user_id=?";
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(userID) });
			if (cursor != null && cursor.moveToFirst()) {
				// The query selects only id, so column 0 is that id.
				cohortID = cursor.getString(0);// 是班级id
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "getCohortIDByUserID");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return cohortID;
	}
}
