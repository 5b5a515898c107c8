/*
 * Keeps pushed timetable entries in the "timetable" table, reached through the DBInterface
 * helpers, and reads them back as TimetableItem objects. insertOrUpdate looks up the timetable_id
 * and then inserts a new row or updates the existing one. Every read maps rows through
 * getTimetableByCursor. getTimetablesFromDB loads the whole table and keeps, in Java, the rows
 * whose date_time (epoch seconds) falls in the Monday-to-Monday window built by
 * getWeekStartAndEndTime.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.TimetableItem;
import com.galvovex.dps.utils.LogTag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 推送课表
 */
public class TimetableSQLiteData extends DBInterface {

	public TimetableSQLiteData(Context context) {
		super(context);

	}

	/**
	 * 插入或更新
	 * 
	 * @param timetable
	 * @return
	 */
	public boolean insertOrUpdate(TimetableItem timetable) {
		boolean bRet = true;
		ContentValues value = new ContentValues();

		value.put("timetable_id", timetable.getId());
		value.put("course_id", timetable.getCourseid());
		value.put("course_name", timetable.getCoursename());
		value.put("discipline_name", timetable.getDisciplinename());
		value.put("publisher_id", timetable.getUserpublishid());
		value.put("data_bus_id", timetable.getDatabusid());
		value.put("ematerial_ids", timetable.getEmaterialids());
		value.put("cohort_id", timetable.getCohortid());
		value.put("class_node", timetable.getClassnode());
		value.put("week_day", timetable.getWeekday());
		value.put("date_time", timetable.getDatetime());
		// The existence check decides between insert and update, so an id already stored is
		// overwritten instead of being added twice.
		boolean is = isExists(timetable.getId());
		if (!is) {// 插入
			try {
				// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a
				// positive id counts as success.
				if (getWritableDatabase().insert("timetable", null, value) > 0) {
					LogTag.i("DPSSQLiteDatabase", "timetable插入数据成功!");
				} else {
					bRet = false;
				}
			} catch (Exception e) {
				bRet = false;
				LogTag.i("DPSSQLiteDatabase", "timetable插入数据失败！");
			}

		} else {// 更新
			// update returns the number of rows changed, so this is false when no row matched.
			// Unlike the insert branch, exceptions here are not caught and reach the caller.
			bRet = getWritableDatabase().update("timetable", value, "timetable_id=?", new String[] { String.valueOf(timetable.getId()) }) > 0 ? true : false;
		}
		return bRet;
	}

	/**
	 * 删除课表
	 * 
	 * @param tiemtableId
	 * @return
	 */
	public boolean deleteTimetable(String tiemtableId) {
		boolean bRet = false;
		String SQLString = "DELETE FROM timetable WHERE timetable_id=?";
		try {
			// execSQL reports no row count, so the result is true even when no row had this id; it
			// is false only when an exception is thrown.
			getWritableDatabase().execSQL(SQLString, new Object[] { String.valueOf(tiemtableId) });
			bRet = true;
			LogTag.i("DPSSQLiteDatabase", "timetable删除答题记录成功！");
		} catch (Exception e) {
			bRet = false;
			LogTag.i("DPSSQLiteDatabase", "timetable删除答题记录失败！");
		}
		return bRet;
	}

	/**
	 * 获取所有的课程
	 */
	public List<TimetableItem> getAllCourse() {
		String sql = "SELECT * FROM timetable";
		Cursor cursor = null;
		List<TimetableItem> timetableList = new ArrayList<TimetableItem>();
		try {
			cursor = getReadableDatabase().rawQuery(sql, null);
			// An empty table gives an empty list, not null. On an exception the rows collected so
			// far are returned.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					timetableList.add(getTimetableByCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return timetableList;
	}

	/**
	 * 获取当前周的课表
	 * 
	 * @param mTimeSelected
	 *            : 当前选择日期的时间戳
	 * @return
	 */
	public List<TimetableItem> getTimetablesFromDB(long mTimeSelected) {
		String sql = "SELECT * FROM timetable";
		Cursor cursor = null;
		List<TimetableItem> timetableList = new ArrayList<TimetableItem>();
		try {
			cursor = getReadableDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The argument is in milliseconds and getWeekStartAndEndTime expects seconds. The
				// window is computed only when at least one row exists.
				long[] week = getWeekStartAndEndTime(mTimeSelected / 1000);
				do {
					TimetableItem item = getTimetableByCursor(cursor);
					// date_time must hold decimal epoch seconds. A non-numeric value throws
					// NumberFormatException, which ends the scan through the catch below.
					long itemTime = Long.valueOf(item.getDatetime());
					// Half-open range: Monday 00:00 is included and the next Monday 00:00 is
					// excluded, so a row at that instant belongs to the following week.
					if (itemTime >= week[0] && itemTime < week[1]) {
						timetableList.add(item);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return timetableList;

	}

	/**
	 * 获取某一天所在那一周的起始时间和结束时间戳
	 * 
	 * @param mTimeSelected
	 *            : 所选日期的时间戳（秒）
	 * @return
	 */
	private long[] getWeekStartAndEndTime(long mTimeSelected) {
		// Formatting and parsing with a date-only pattern cuts the time back to local midnight of
		// the selected day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String aa = formatter.format(mTimeSelected * 1000);
		Date date = null;
		try {
			date = formatter.parse(aa);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar startcal = Calendar.getInstance();
		Calendar endcal = Calendar.getInstance();
		startcal.setTime(date);// 所选日期
		endcal.setTime(date);// 所选日期
		int dayofweek = startcal.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers weeks from Sunday, but here Sunday is treated as the last day. The
		// start moves back to Monday and the end moves forward to the next Monday. For example, a
		// Wednesday 15:30 becomes Wednesday 00:00, then start -2 days gives Monday 00:00 and end
		// +5 days gives next Monday 00:00.
		switch (dayofweek) {
		case Calendar.SUNDAY:
			LogTag.i("DPSSQLiteDatabase", "Sunday");
			startcal.add(Calendar.DAY_OF_WEEK, -6);// 星期日，减6
			endcal.add(Calendar.DAY_OF_WEEK, +1);// 星期日，加1
			break;
		case Calendar.MONDAY:
			LogTag.i("DPSSQLiteDatabase", "monday");
			startcal.add(Calendar.DAY_OF_WEEK, 0);// 星期一，减0
			endcal.add(Calendar.DAY_OF_WEEK, +7);// 星期一，加7
			break;
		case Calendar.TUESDAY:
			LogTag.i("DPSSQLiteDatabase", "Tuesday");
			startcal.add(Calendar.DAY_OF_WEEK, -1);// 星期二，减1
			endcal.add(Calendar.DAY_OF_WEEK, +6);// 星期二，加6
			break;
		case Calendar.WEDNESDAY:
			LogTag.i("DPSSQLiteDatabase", "Wednesday");
			startcal.add(Calendar.DAY_OF_WEEK, -2);// 星期三，减2
			endcal.add(Calendar.DAY_OF_WEEK, +5);// 星期三，加5
			break;
		case Calendar.THURSDAY:
			LogTag.i("DPSSQLiteDatabase", "Thursday");
			startcal.add(Calendar.DAY_OF_WEEK, -3);// 星期四，减3
			endcal.add(Calendar.DAY_OF_WEEK, +4);// 星期四，加4
			break;
		case Calendar.FRIDAY:
			LogTag.i("DPSSQLiteDatabase", "Friday");
			startcal.add(Calendar.DAY_OF_WEEK, -4);// 星期五，减4
			endcal.add(Calendar.DAY_OF_WEEK, +3);// 星期五，加3
			break;
		case Calendar.SATURDAY:
			LogTag.i("DPSSQLiteDatabase", "Saturday");
			startcal.add(Calendar.DAY_OF_WEEK, -5);// 星期六，减5
			endcal.add(Calendar.DAY_OF_WEEK, +2);// 星期六，加2
			break;
		default:
			break;
		}
		LogTag.i("DPSSQLiteDatabase", "startcaltime=" + startcal.getTimeInMillis());
		LogTag.i("DPSSQLiteDatabase", "endcaltime=" + endcal.getTimeInMillis());
		LogTag.i("DPSSQLiteDatabase", "startcaltime=" + formatter.format(startcal.getTimeInMillis()));
		LogTag.i("DPSSQLiteDatabase", "endcaltime=" + formatter.format(endcal.getTimeInMillis()));
		// Both bounds are converted back to seconds to match the date_time values compared in
		// getTimetablesFromDB.
		return new long[] { startcal.getTimeInMillis() / 1000, endcal.getTimeInMillis() / 1000 };
	}

	/**
	 * Returns the rows with this timetable_id, normally zero or one. Exceptions are swallowed
	 * silently, giving an empty list.
	 */
	public List<TimetableItem> getCourse(String tiemtableId) {
		String sql = "SELECT * FROM timetable WHERE timetable_id=?";
		Cursor cursor = null;
		List<TimetableItem> timetableList = new ArrayList<TimetableItem>();
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(tiemtableId) });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					timetableList.add(getTimetableByCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return timetableList;
	}

	/**
	 * 封装timetable项对象
	 * 
	 * @param cursor
	 * @return
	 */
	private TimetableItem getTimetableByCursor(Cursor cursor) {
		// Every column is read as a string. getColumnIndexOrThrow throws IllegalArgumentException
		// if a column is missing, and the callers' catch blocks turn that into a short or empty
		// result.
		TimetableItem tiemtable = new TimetableItem();
		tiemtable.setId(cursor.getString(cursor.getColumnIndexOrThrow("timetable_id")));
		tiemtable.setCourseid(cursor.getString(cursor.getColumnIndexOrThrow("course_id")));
		tiemtable.setCoursename(cursor.getString(cursor.getColumnIndexOrThrow("course_name")));
		tiemtable.setDisciplinename(cursor.getString(cursor.getColumnIndexOrThrow("discipline_name")));
		tiemtable.setDatabusid(cursor.getString(cursor.getColumnIndexOrThrow("data_bus_id")));
		tiemtable.setEmaterialids(cursor.getString(cursor.getColumnIndexOrThrow("ematerial_ids")));
		tiemtable.setCohortid(cursor.getString(cursor.getColumnIndexOrThrow("cohort_id")));
		tiemtable.setClassnode(cursor.getString(cursor.getColumnIndexOrThrow("class_node")));
		tiemtable.setWeekday(cursor.getString(cursor.getColumnIndexOrThrow("week_day")));
		tiemtable.setDatetime(cursor.getString(cursor.getColumnIndexOrThrow("date_time")));
		tiemtable.setUserpublishid(cursor.getString(cursor.getColumnIndexOrThrow("publisher_id")));
		return tiemtable;
	}

	/********************************** 公共方法区 ****************************/

	/**
	 * 检查是否存在
	 * 
	 * @param aId
	 *            课表id
	 * @return boolean
	 */
	public boolean isExists(String aId) {
		// The id is quoted by sqlEscapeString and concatenated into the where clause given to
		// DBInterface.isExists. A null id becomes the literal string 'null'.
		return isExists("timetable", "timetable_id" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(aId)));
	}
}
