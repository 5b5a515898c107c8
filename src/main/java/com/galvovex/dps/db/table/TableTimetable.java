/*
 * Creates the timetable table, with one row per timetable_id. Each row holds the course id and
 * name, discipline name, data_bus_id, ematerial_ids, cohort id, class node, week day, date time
 * and publisher id, all as sized string columns. These columns match the id and slot fields of
 * TimetableItem. The publisher name, cohort name, databus name and lastmark kept in that class
 * have no column here.
 */
package com.galvovex.dps.db.table;

public class TableTimetable extends AbsTable {

	public static final String TABLE_NAME = "timetable";
	public static final String TIMETABLE_ID = "timetable_id";
	public static final String TIMETABLE_COURSEID = "course_id";
	public static final String TIMETABLE_COURSENAME = "course_name";
	public static final String TIMETABLE_DISCIPLINE = "discipline_name";
	public static final String TIMETABLE_DATABUSID = "data_bus_id";
	public static final String TIMETABLE_MATERIALIDS = "ematerial_ids";
	public static final String TIMETABLE_COHORTID = "cohort_id";
	public static final String TIMETABLE_PUBLISHERID = "publisher_id";
	public static final String TIMETABLE_CLASSNODE = "class_node";
	public static final String TIMETABLE_WEEKDAY = "week_day";
	public static final String TIMETABLE_DATE = "date_time";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" (");
		// publisher_id is appended last, after date_time, and is the only fragment without a
		// trailing comma, so a column added after it needs one.
		sb.append(TIMETABLE_ID+" VARCHAR(20) PRIMARY KEY,");
		sb.append(TIMETABLE_COURSEID+" VARCHAR(20),");
		sb.append(TIMETABLE_COURSENAME+" NVARCHAR(20),");
		sb.append(TIMETABLE_DISCIPLINE+" NVARCHAR(20),");
		sb.append(TIMETABLE_DATABUSID+" NVARCHAR(20),");
		sb.append(TIMETABLE_MATERIALIDS+" VARCHAR(100),");
		sb.append(TIMETABLE_COHORTID+" VARCHAR(20),");
		sb.append(TIMETABLE_CLASSNODE+" VARCHAR(10),");
		sb.append(TIMETABLE_WEEKDAY+" VARCHAR(10),");
		sb.append(TIMETABLE_DATE+" VARCHAR(20),");
		sb.append(TIMETABLE_PUBLISHERID+" VARCHAR(20)");
		sb.append(");");
		
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
