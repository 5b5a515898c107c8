/*
 * Builds the CREATE TABLE statement for active_info. The table is keyed by cloud_id and holds the
 * cloud name, a renew type, four LONG date columns, a version and plugin data as text. Because the
 * statement uses IF NOT EXISTS, running it on a database that already has the table changes
 * nothing, even after a column is added here.
 */
package com.galvovex.dps.db.table;

public class TableActiveClient extends AbsTable{
	public static final String TABLE_NAME = "active_info";
	public static final String CLOUD_ID = "cloud_id";
	public static final String CLOUD_NAME = "cloud_name";
	public static final String CLIENT_RENEW_TYPE = "client_renew_type";
	public static final String CAN_ACTIVE_DATE = "can_active_date";
	public static final String BEGIN_DATE = "begin_date";
	public static final String END_DATE = "end_date";
	public static final String END_DATE_EXTEND = "end_date_extend";
	public static final String VERSION = "version";
	public static final String PLUGIN_DATAS = "plugin_datas";
	/**
	 * Each fragment ends with a comma except the last one, plugin_datas, so a new column added
	 * after it needs that comma.
	 */
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(CLOUD_ID);
		sb.append(" VARCHAR(50) PRIMARY KEY,");
		sb.append(CLOUD_NAME);
		sb.append(" NVARCHAR(50),");
		sb.append(CLIENT_RENEW_TYPE);
		sb.append(" VARCHAR(50),");
		sb.append(CAN_ACTIVE_DATE);
		sb.append(" LONG,");
		sb.append(BEGIN_DATE);
		sb.append(" LONG,");
		sb.append(END_DATE);
		sb.append(" LONG,");
		sb.append(END_DATE_EXTEND);
		sb.append(" LONG,");
		sb.append(VERSION);
		sb.append(" NVARCHAR(100),");
		sb.append(PLUGIN_DATAS);
		sb.append(" TEXT");
		sb.append(");");
		return sb.toString();
	}

	public String getTableName() {
		return TABLE_NAME;
	}
}
