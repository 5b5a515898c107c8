/*
 * Creates screen_score, with one row per pair of id and score_user_id. Each row holds an integer
 * score, a text comment, the scoring user's name and a score time. Because the key is composite, a
 * user can have only one row per id. A second plain insert for the same pair is rejected.
 */
package com.galvovex.dps.db.table;

/**
 * 推屏评论表
 */
public class TableScreenScore extends AbsTable {
	public static final String TABLE_NAME = "screen_score";
	public static final String ID = "id";
	public static final String SCORE_USER_ID = "score_user_id";
	public static final String SCORE = "score";
	public static final String COMMENT = "comment";
	public static final String SCORE_USER_NAME = "score_user_name";
	public static final String SCORE_TIME = "score_time";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ");
		builder.append(TABLE_NAME+"(");
		builder.append(ID + " varchar(50),");
		builder.append(SCORE_USER_ID + " varchar(50),");
		builder.append(SCORE + " integer,");
		builder.append(COMMENT + " text,");
		builder.append(SCORE_USER_NAME + " nvarchar(100),");
		builder.append(SCORE_TIME + " long, primary key(");
		builder.append(ID+","+SCORE_USER_ID);
		builder.append("))");
		return builder.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
}
