/*
 * Stores and loads Course records in the course table through handles inherited from
 * DPSSQLiteDatabase. insertOrUpdate first looks the id up with getCourse, then either inserts a
 * new row or updates the existing one. Both branches use the same column values, which
 * getCourseByCursor reads back. Failed inserts, deletes and lookups are caught and reported as
 * false or null.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.entity.Course;
import com.galvovex.dps.utils.LogTag;

public class CourseSQLiteData extends DPSSQLiteDatabase {

	
	public CourseSQLiteData(Context aContext) {
		super(aContext);
	}
	
	/**
	 * Returns true when a new row was inserted or at least one existing row was updated.
	 */
	public boolean insertOrUpdate(Course aCourse) {
		boolean insertResult = true;
		ContentValues value = new ContentValues();
		value.put("id", aCourse.getCourse_id());
		value.put("course_name", aCourse.getCourse_name());
		value.put("teaching_difficult_points", aCourse.getTeaching_difficult_points());
		value.put("teaching_goals", aCourse.getTeaching_goals());
		value.put("teaching_important_points", aCourse.getTeaching_important_points());
		value.put("material_ids", aCourse.getMaterial_ids());
		value.put("material_group_ids", aCourse.getMaterialGroupIds());
		// 查看对应的id是否存在，如果不存在，就直接插入，否则，采用更新策略
		Course queryCourse = getCourse(aCourse.getCourse_id());
		if (queryCourse == null) {
			try {
				LogTag.i("DPSSQLiteDatabase", "course插入数据成功!");
				long rc = getWritableDatabase().insert(
						"course", null,
						value);
				// insert gives the new rowid or -1 on failure; the <= 0 test also treats a rowid
				// of 0 as failure.
				if (rc <= 0) {
					insertResult = false;
				}
			} catch (Exception e) {
				LogTag.i("DPSSQLiteDatabase", "course插入数据失败！");
				insertResult = false;
			}
		} else {
			// 此处执行更新逻辑
			long rc = 0;
			// update returns the number of rows changed; 0 means no row with this id matched when
			// the write ran.
			rc = getWritableDatabase().update("course", value,
					"id=?", new String[] { String.valueOf(aCourse.getCourse_id()) });
			if(rc<=0){
				insertResult = false;
			}
		}
		
		return insertResult;
	}

	/**
	 * 删除课程
	 * 
	 * @param courseId
	 * @return
	 */
	public boolean deleteCourse(String courseId) {
		boolean deleteResult = false;
		String SQLString = "DELETE FROM course WHERE id=?";
		try {
			// True only means the statement ran; deleting an id that does not exist still returns
			// true.
			getWritableDatabase().execSQL(SQLString, new Object[] { String.valueOf(courseId) });
			deleteResult = true;
			LogTag.i("DPSSQLiteDatabase", "course删除答题记录成功！");
		} catch (Exception e) {
			deleteResult = false;
			LogTag.i("DPSSQLiteDatabase", "course删除答题记录失败！");
		}
		return deleteResult;
	}

	public Course getCourse(String courseId){
		Course aCourse = null;
		Cursor cursor = null;
		String sql = "SELECT * FROM course WHERE id=?";
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(courseId) });
			// Only the first matching row is mapped; no match leaves the result null.
			if (cursor != null && cursor.moveToFirst()) {
				aCourse = getCourseByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return aCourse;
	}
	
	private Course getCourseByCursor(Cursor cursor){
		// Column names mirror the keys written in insertOrUpdate; a missing column throws here and
		// getCourse then returns null.
		Course aCourse = new Course();
		aCourse.setCourse_id(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		aCourse.setCourse_name(cursor.getString(cursor.getColumnIndexOrThrow("course_name")));
		aCourse.setTeaching_difficult_points(cursor.getString(cursor.getColumnIndexOrThrow("teaching_difficult_points")));
		aCourse.setTeaching_goals(cursor.getString(cursor.getColumnIndexOrThrow("teaching_goals")));
		aCourse.setTeaching_important_points(cursor.getString(cursor.getColumnIndexOrThrow("teaching_important_points")));
		aCourse.setMaterial_ids(cursor.getString(cursor.getColumnIndexOrThrow("material_ids")));
		aCourse.setMaterialGroupIds(cursor.getString(cursor.getColumnIndexOrThrow("material_group_ids")));
		return aCourse;
	}
}
