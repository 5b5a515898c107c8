/*
 * Holds one static DPSSQLiteOpenHelper shared by every instance and subclass, hands out readable
 * and writable databases from it, and offers two bulk wipes that run as separate statements.
 */
package com.galvovex.dps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据访问类，详细实现请在对应的表内，
 * 该类用于直接对数据库进行操作，获取数据库
 *
 */

public class DPSSQLiteDatabase {

	public static final String TAG = "DPSSQLiteDatabase";
	/**
	 * Created by the first constructor call with that call's Context; later contexts are ignored
	 * while it is non-null.
	 */
	public static DPSSQLiteOpenHelper sqLiteOpenHelper = null;

	public DPSSQLiteDatabase(Context context) {
		if (sqLiteOpenHelper == null) {
			sqLiteOpenHelper = new DPSSQLiteOpenHelper(context);
		}
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return sqLiteOpenHelper.getReadableDatabase();
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		return sqLiteOpenHelper.getWritableDatabase();
	}

	public void close() {
		if (sqLiteOpenHelper != null) {
			sqLiteOpenHelper.close();
		}
	}

	/**
	 * 清除与课程有关的表数据
	 */
	public void clearSwitchCourseTableData() {
		// Each statement runs on its own with no transaction, so an exception stops the remaining
		// ones and leaves earlier deletions applied.
		String sql = "delete from educationrecord";
		getWritableDatabase().execSQL(sql);//教材记录
		sql = "delete from t_glossary";
		getWritableDatabase().execSQL(sql);//单词表
		sql = "delete from annotation";
		getWritableDatabase().execSQL(sql);//批注表
		sql = "delete from textbook";
		getWritableDatabase().execSQL(sql);//电子教材表
		sql = "delete from authorize";
		getWritableDatabase().execSQL(sql);//教材授权表
		sql = "delete from book_cer";
		getWritableDatabase().execSQL(sql);//教材证书表
		// Unlike the others, bookgroup is dropped, not emptied, so the table and its groupid 0 row
		// no longer exist afterwards.
		sql = "drop table if exists bookgroup";
		getWritableDatabase().execSQL(sql);//教材分组表

		sql = "delete from material";
		getWritableDatabase().execSQL(sql);//素材表
		sql = "delete from t_student";
		getWritableDatabase().execSQL(sql);//学生表
		// Users with type '1' are kept and all others are removed.
		sql = "delete from user where type<>'1'";
		getWritableDatabase().execSQL(sql);//用户表
	}

	/**
	 * 清除本地课表数据
	 */
	public void deleteTimetableData() {
		String sql = "delete from discipline";
		getWritableDatabase().execSQL(sql);
		sql = "delete from course";
		getWritableDatabase().execSQL(sql);
		sql = "delete from timetable";
		getWritableDatabase().execSQL(sql);
		sql = "delete from cohort";
		getWritableDatabase().execSQL(sql);
	}
}
