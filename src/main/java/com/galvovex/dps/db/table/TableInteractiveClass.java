/*
 * Creates the interactive_class table, which maps a VARCHAR id primary key to an NVARCHAR name.
 * Running the statement again does nothing once the table exists.
 */
package com.galvovex.dps.db.table;

public class TableInteractiveClass extends AbsTable {
	public static final String TABLE_NAME = "interactive_class";
	public static final String ID = "id";
	public static final String NAME = "name";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID);
		sb.append(" VARCHAR(50) PRIMARY KEY,");
		sb.append(NAME);
		sb.append(" NVARCHAR(50)");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
}
