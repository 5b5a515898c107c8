/*
 * Defines the device table, keyed by a VARCHAR id, with a device name, an interactive class id and
 * is_actived. is_actived is declared VARCHAR(10), so it is stored as text rather than as a number.
 */
package com.galvovex.dps.db.table;

public class TableDevice extends AbsTable{
	public static final String TABLE_NAME = "device";
	public static final String ID = "id";
	public static final String DEVICE_NAME = "device_name";
	public static final String INTERACTIVE_CLASS_ID = "interactive_class_id";
	public static final String ISACTIVED = "is_actived";
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID);
		sb.append(" VARCHAR(50) PRIMARY KEY,");
		sb.append(DEVICE_NAME);
		sb.append(" NVARCHAR(50),");
		// This column has no foreign key clause, so nothing in this schema ties it to the
		// interactive_class table.
		sb.append(INTERACTIVE_CLASS_ID);
		sb.append(" VARCHAR(50),");
		sb.append(ISACTIVED);
		sb.append(" VARCHAR(10)");
		sb.append(");");
		return sb.toString();
	}

	public String getTableName() {
		return TABLE_NAME;
	}
}
