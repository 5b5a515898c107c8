/*
 * Creates the discipline table with a VARCHAR id as primary key, plus a name and a description
 * declared at 50 characters each.
 */
package com.galvovex.dps.db.table;

public class TableDiscipline extends AbsTable {
	public static final String TABLE_NAME = "discipline";
	public static final String DISCIPLINE_ID = "id";
	public static final String DISCIPLINE_NAME = "name";
	public static final String DISCIPLINE_DESCRIPTION = "description";

	/**
	 * Every call returns the same statement, and IF NOT EXISTS makes running it more than once
	 * harmless.
	 */
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" (");
		sb.append(DISCIPLINE_ID);
		sb.append(" VARCHAR(50) PRIMARY KEY,");
		sb.append(DISCIPLINE_NAME);
		sb.append(" NVARCHAR(50),");
		sb.append(DISCIPLINE_DESCRIPTION);
		sb.append(" NVARCHAR(50)");
		sb.append(");");
		return sb.toString();
	}

	public String getTableName() {
		return TABLE_NAME;
	}
}
