/*
 * Creates material_group, keyed by group_id. Each row holds a group name, a text list in
 * material_ids and a course_id. No foreign key links course_id to the course table.
 */
package com.galvovex.dps.db.table;

/**
 * 素材组表
 *
 */
public class TableMaterialGroup extends AbsTable {
	public static final String TABLE_NAME = "material_group";
	public static final String ID = "group_id";
	public static final String NAME = "group_name";
	public static final String MATERIAL_IDS = "material_ids";
	public static final String COURSE_ID = "course_id";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		sb.append(TABLE_NAME+" ( ");
		sb.append(ID +" varchar(50) primary key,");
		sb.append(NAME + " nvarchar(100),");
		sb.append(MATERIAL_IDS + " text,");
		sb.append(COURSE_ID +" varchar(50)");
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
