/*
 * Creates the cohort table. Its key is the pair (id, user_id), so one cohort id can appear once
 * for each user but not twice for the same user.
 */
package com.galvovex.dps.db.table;

public class TableCohort extends AbsTable {
	public static final String TABLE_NAME = "cohort";
	public static final String USER_ID = "user_id";
	public static final String GRADE = "grade";
	public static final String CLASS_NAME = "class_name";
	public static final String BEGIN_YEAR = "begin_year";
	public static final String ID = "id";

	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID);
		sb.append(" VARCHAR(50) ,");
		sb.append(USER_ID);
		sb.append(" VARCHAR(50) ,");
		sb.append(GRADE);
		sb.append(" VARCHAR(50) ,");
		sb.append(BEGIN_YEAR);
		// begin_year is declared NOT NULL, so every insert must supply it. The other non-key
		// columns accept null.
		sb.append(" NVARCHAR(50) NOT NULL,");
		sb.append(CLASS_NAME);
		sb.append(" NVARCHAR(50) , PRIMARY KEY ( ");
		sb.append(ID + "," + USER_ID);
		sb.append("))");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
