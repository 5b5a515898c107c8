/*
 * Reads and writes student records in the t_student table and maps each row to a Student entity.
 * Writes use getWritableDatabase and reads use getReadableDatabase, both from DPSSQLiteDatabase.
 * The student key column is spelled sutend_id and the class key is the column id, so renaming a
 * column means changing every method's SQL together. The single-student and class lookups build
 * entities through getStudentByCursor, and the two ID-set methods share getItemValueSet. Except in
 * getStudentByCursor, errors are caught and logged rather than thrown, so callers see false, null,
 * 0 or simply no change.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

/**
 * @Description:学生资料数据查询
 *
 */
public class StudentSQLiteDatabase extends DPSSQLiteDatabase {

	private static final String TAG = "StudentSQLiteDatabase";

	public StudentSQLiteDatabase(Context c) {
		super(c);
	}

	public boolean insertStudent(Student studentEntity) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("sutend_id", studentEntity
				.getStudentId());
		initialValues.put("email", studentEntity.getStudentEmail());
		initialValues.put("local_path",studentEntity.getIconLocalPath());
		initialValues.put("icon_url",studentEntity.getIconURL());
		initialValues.put("mobile_number",studentEntity.getMobileNO());
		initialValues.put("name", studentEntity.getStudentName());
		initialValues.put("qq", studentEntity.getStudentQQ());
		// Stored as 1 for a boy and 0 otherwise; getStudentByCursor turns it back into a boolean
		// by comparing with 1.
		initialValues.put("sex", studentEntity.isBoy() ? 1 : 0);
		initialValues.put("telephone_number", studentEntity.getTelephoneNO());
		initialValues.put("true_name", studentEntity.getStudentTrueName());
		// The column named id holds the class id, not a row id; the class queries, deleteStudent
		// and getStudentCount all filter on it.
		initialValues.put("id", studentEntity.getGradeId());
		// An exception or a row id of -1 from insert() sets this to false.
		boolean isInsert = true;
		try {
			isInsert = this.getWritableDatabase().insert("t_student",
					null, initialValues) != -1;
		} catch (Exception e) {
			isInsert = false;
			LogTag.i(TAG, "插入学生的信息失败："+e.getMessage());
		}
		return isInsert;
	}
	
	/**
	 * The row to change is found by sutend_id, and the same value is written back. Nothing is
	 * returned, so updating a student with no matching row looks the same to the caller as a
	 * success.
	 */
	public void updateStudent(Student studentEntity){
		ContentValues initialValues = new ContentValues();
		initialValues.put("sutend_id", studentEntity
				.getStudentId());
		initialValues.put("email", studentEntity.getStudentEmail());
		initialValues.put("local_path",studentEntity.getIconLocalPath());
		initialValues.put("icon_url",studentEntity.getIconURL());
		initialValues.put("mobile_number",studentEntity.getMobileNO());
		initialValues.put("name", studentEntity.getStudentName());
		initialValues.put("qq", studentEntity.getStudentQQ());
		initialValues.put("sex", studentEntity.isBoy() ? 1 : 0);
		initialValues.put("telephone_number", studentEntity.getTelephoneNO());
		initialValues.put("true_name", studentEntity.getStudentTrueName());
		initialValues.put("id", studentEntity.getGradeId());
		try{
		this.getWritableDatabase().update("t_student", initialValues, "sutend_id=?", new String[] { String.valueOf(studentEntity.getStudentId()) });
		}catch(Exception e){
			LogTag.error(TAG, "updateStudent 出错！");
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description:通过studentId获取学生信息
	 * @param studentId
	 * @return
	 */
	public Student getStudentInfoByID(String studentId) {
		Student studentEntity = null;
		String sqlString = "SELECT * FROM t_student WHERE sutend_id=?";
		Cursor studentCursor = null;
		try {
			// String.valueOf turns a null studentId into the text "null", so the query searches
			// for that text instead of failing.
			studentCursor = this.getReadableDatabase().rawQuery(sqlString,
					new String[] { String.valueOf(studentId) });
			// When several rows share the sutend_id, only the first is read; with none, the method
			// returns null.
			if (studentCursor != null && studentCursor.moveToFirst()) {
				studentEntity = getStudentByCursor(studentCursor);
			} else {
				LogTag.i(TAG, "getStudentInfoByID 不存在" + studentId + "的学生信息");
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getStudentInfoByID 出错：" + e.getMessage());
		} finally {
			// Closed in finally so the cursor is released even when reading the row throws.
			if (studentCursor != null) {
				studentCursor.close();
			}
		}
		return studentEntity;
	}

	/**
	 * 
	 * @Description:根据指针的游标封装学生信息
	 * @param studentCursor
	 * @return
	 */
	public Student getStudentByCursor(Cursor studentCursor) {
		// The caller must have moved the cursor onto a row; this reads that row only, never moves
		// or closes the cursor, and throws if any named column is absent from the query.
		Student studentEntity = new Student();
		studentEntity.setBoy(studentCursor.getShort(studentCursor
				.getColumnIndexOrThrow("sex")) == 1 ? true
				: false);
		studentEntity
				.setGradeId(studentCursor.getString(studentCursor
						.getColumnIndexOrThrow("id")));
		studentEntity.setIconLocalPath(studentCursor.getString(studentCursor
				.getColumnIndexOrThrow("local_path")));
		studentEntity.setIconURL(studentCursor.getString(studentCursor
				.getColumnIndexOrThrow("icon_url")));
		studentEntity.setMobileNO(studentCursor.getString(studentCursor
				.getColumnIndexOrThrow("mobile_number")));
		studentEntity.setStudentEmail(studentCursor.getString(studentCursor
				.getColumnIndexOrThrow("email")));
		studentEntity.setStudentId(studentCursor.getString(studentCursor
				.getColumnIndexOrThrow("sutend_id")));
		studentEntity
				.setStudentName(studentCursor.getString(studentCursor
						.getColumnIndexOrThrow("name")));
		studentEntity
				.setStudentQQ(studentCursor.getString(studentCursor
						.getColumnIndexOrThrow("qq")));
		studentEntity.setStudentTrueName(studentCursor.getString(studentCursor
				.getColumnIndexOrThrow("true_name")));
		String telNum = studentCursor
				.getString(studentCursor
						.getColumnIndexOrThrow("telephone_number"));
		studentEntity.setTelephoneNO(telNum);
		return studentEntity;
	}

	/**
	 * 
	 * @Description:获取班级中的学生信息
	 * @param gradeId
	 * @param studentList
	 */
	public void getStudentsByGradeID(String gradeId,
			ArrayList<Student> studentList) {
		Cursor studentCursor = null;
		String sql = "SELECT * FROM t_student WHERE id=?";
		try {
			studentCursor = this.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(gradeId) });
			// Rows are appended to the caller's list without clearing it, so calling twice with
			// the same list duplicates entries.
			if (studentCursor != null && studentCursor.getCount() != 0
					&& studentCursor.moveToFirst()) {
				do {
					Student studentEntity = getStudentByCursor(studentCursor);
					studentList.add(studentEntity);
				} while (studentCursor.moveToNext());
			}
		} catch (Exception e) {
			// If an exception happens partway through, the rows already added stay in the list.
			LogTag.i(TAG, "getStudentsByGradeID 出错:" + e.getMessage());
		} finally {
			if (studentCursor != null) {
				studentCursor.close();
			}
		}
	}
	/**
	 * 
	 * @Title: getStudentIconURLSetByCohortID
	 * @Description:根据班级ID，获取班级学生头像信息
	 * @param cohortID
	 * @return
	 */
	public String getStudentIconURLSetByCohortID(String cohortID) {
		String sql = "select icon_url from t_student where id=?";
		// Returns the URLs joined with a trailing comma, e.g. two students give "a.png,b.png,", or
		// null when the class has no students.
		return getItemValueSet(sql, new String[] { String.valueOf(cohortID) });
	}
	/**
	 * 
	 * @Title: getStudentIDSetByCohortID
	 * @Description:获取班级中所有学生ID
	 * @param cohortID
	 * @return
	 */
	public String getStudentIDSetByCohortID(String cohortID) {
		String sql = "select sutend_id from t_student where id=?";
		return getItemValueSet(sql, new String[] { String.valueOf(cohortID) });
	}

	/**
	 * 
	 * @Title: getItemValueSet
	 * @Description:获取某一字段在数据库中的值，以逗号分隔
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	private String getItemValueSet(String sql, String[] selectionArgs) {
		StringBuffer buffer = null;
		Cursor queryCursor = null;
		try {
			queryCursor = this.getReadableDatabase().rawQuery(sql, selectionArgs);
			if (queryCursor != null && queryCursor.moveToFirst()) {
				buffer = new StringBuffer();
				do {
					// Each value is followed by a comma, so rows "s1" and "s2" give "s1,s2,";
					// callers splitting the string must expect the trailing comma.
					buffer.append(queryCursor.getString(0)).append(",");
				} while (queryCursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.error(TAG, "getItemValueSet 出错！");
			e.printStackTrace();
		} finally {
			if (queryCursor != null) {
				queryCursor.close();
			}
		}
		// Null means no row was read; an exception after some rows still returns the partial
		// string.
		return buffer != null ? buffer.toString() : null;

	}

	/**
	 * 
	 * @Description:删除学生
	 * @param studentID
	 * @param cohortID
	 */
	public void deleteStudent(String studentID, String cohortID) {
		// Both the student id and the class id must match, so a student is removed only from the
		// given class; execSQL reports no row count.
		String sql = "delete from t_student where sutend_id=? and id=?";
		try {
			this.getWritableDatabase().execSQL(sql,
					new Object[] { String.valueOf(studentID), String.valueOf(cohortID) });
		} catch (Exception e) {
			LogTag.error(TAG, "deleteStudent 出错！");
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @Title: getStudentCount
	 * @Description:获取该学生所在班级的学生总人数
	 * @param studentID
	 * @return
	 */
	public int getStudentCount(String studentID) {
		int studentCount = 0;
		// The subquery finds the student's class id, then all rows with that id are counted,
		// including the student. An unknown studentID makes the subquery NULL, which matches
		// nothing, so the count is 0; a class of 30 rows gives 30.
		String sql = "select count(*) from t_student where id"+
				"=(select id from t_student where sutend_id"+
				"=?)";
		Cursor countCursor=null;
		try {
			countCursor = this.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(studentID) });
			// count(*) always returns one row, so the 0 default remains only when the query
			// throws.
			if (countCursor != null && countCursor.moveToFirst()) {
				studentCount = countCursor.getInt(0);
			}
		} catch (Exception e) {
			LogTag.error(TAG, "getStudentCount 出错！");
			e.printStackTrace();
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
		}
		return studentCount;
	}

}
