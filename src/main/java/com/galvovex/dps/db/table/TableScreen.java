/*
 * Defines the screen table with one row per id. Each row holds the user id and name, a creation
 * time in a long column, the is_crore column (constant IS_SCRORE) and an integer screen_source.
 */
package com.galvovex.dps.db.table;

/**
 * 推屏课程名表
 */
public class TableScreen extends AbsTable {
	public final static String TABLE_NAME = "screen";
	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String TIME_CREATED = "time_created";
	public static final String IS_SCRORE = "is_crore";
	public static final String SCREEN_SOURECE = "screen_source";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ");
		builder.append(TABLE_NAME+" (");
		builder.append(ID + " varchar(50) primary key,");
		builder.append(USER_ID+ " varchar(50),");
		builder.append(USER_NAME+ " nvarchar(100),");
		builder.append(TIME_CREATED+ " long,");
		// is_crore is a tinyint that defaults to 0, so rows inserted without it read 0.
		builder.append(IS_SCRORE+ " tinyint default 0,");
		builder.append(SCREEN_SOURECE + " integer");
		builder.append(")");
		return builder.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
}
