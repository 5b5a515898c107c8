/*
 * Schema for bookgroup: the database assigns groupid, groupname is required and user_id is
 * optional.
 */
package com.galvovex.dps.db.table;

public class TableBookGroup extends AbsTable {
	public static final String TABLE_NAME = "bookgroup";
	public static final String GROUPID = "groupid";
	public static final String GROUPNAME = "groupname";
	public static final String USERID = "user_id";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" (");
		sb.append(GROUPID);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(GROUPNAME);
		// Because of NOT NULL, an insert without groupname fails instead of storing a group with
		// no name.
		sb.append(" VARCHAR(50) NOT NULL ,");
		sb.append(USERID);
		sb.append(" VARCHAR(50)");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
