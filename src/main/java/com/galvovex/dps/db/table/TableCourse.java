/*
 * Builds the course table, keyed by a text id. It stores the course name, the teaching goals, the
 * important and difficult points, and two text columns, material_ids and material_group_ids.
 */
package com.galvovex.dps.db.table;

/**
 * 课程表
 *
 */
public class TableCourse extends AbsTable {

	public static final String TABLE_NAME = "course";
	public static final String COURSE_ITEM_ID = "id";
	public static final String COURSE_NAME = "course_name";
	public static final String COURSE_GOAL = "teaching_goals";
	public static final String COURSE_IMPOTANT = "teaching_important_points";
	public static final String COURSE_DIFFICULT = "teaching_difficult_points";
	public static final String COURSE_MATERIAL_IDS = "material_ids";
	public static final String MATERIAL_GROUP_IDS = "material_group_ids";

	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME + " (");
		// Every column is TEXT and only id carries a constraint. The material and group id columns
		// therefore hold single strings in whatever format the writer uses.
		sb.append(COURSE_ITEM_ID + " TEXT PRIMARY KEY,");
		sb.append(COURSE_NAME + " TEXT,");
		sb.append(COURSE_GOAL + " TEXT,");
		sb.append(COURSE_IMPOTANT + " TEXT,");
		sb.append(COURSE_DIFFICULT + " TEXT,");
		sb.append(COURSE_MATERIAL_IDS + " TEXT,");
		sb.append(MATERIAL_GROUP_IDS + " TEXT");
		sb.append(" );");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
