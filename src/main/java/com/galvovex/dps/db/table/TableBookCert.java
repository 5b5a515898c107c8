/*
 * Creates the book_cer table. It holds an auto-numbered id, a uuid, a renew type, the sum_num and
 * use_num counts, four LONG date columns, a user id, a use time, an auth state and mainxml text.
 * Some constant names differ from the column text they hold: BEGAIN_DATE holds begin_date and
 * ENDATE_EXTEND holds enddate_extend. SQL against this table should go through the constants.
 */
package com.galvovex.dps.db.table;

public class TableBookCert extends AbsTable{
	public static final String TABLE_NAME = "book_cer";
	public static final String USER_ID = "user_id";
	public static final String UUID = "uuid";
	public static final String ID = "id";
	public static final String RENEW_TYPE = "renew_type";
	public static final String SUM_NUM = "sum_num";
	public static final String USE_NUM = "use_num";
	public static final String USE_TIME = "use_time";
	public static final String BEGAIN_DATE = "begin_date";
	public static final String CAN_ACTIVE_DATDE = "can_active_date";
	public static final String ENDDATE = "enddate";
	public static final String ENDATE_EXTEND = "enddate_extend";
	public static final String MAINXML = "mainxml";
	public static final String AUTH_STATE = "auth_state";
	@Override
	public String getCreateTableSQLString() {
		// Apart from the id, no column is NOT NULL or has a default, so every other value stays
		// null until it is set.
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(UUID);
		sb.append(" VARCHAR(50),");
		sb.append(RENEW_TYPE);
		sb.append(" INTEGER,");
		sb.append(SUM_NUM);
		sb.append(" INTEGER,");
		sb.append(USE_NUM);
		sb.append(" INTEGER,");
		sb.append(BEGAIN_DATE);
		sb.append(" LONG,");
		sb.append(CAN_ACTIVE_DATDE);
		sb.append(" LONG,");
		sb.append(ENDDATE);
		sb.append(" LONG,");
		sb.append(ENDATE_EXTEND);
		sb.append(" LONG,");
		sb.append(USER_ID);
		sb.append(" VARCHAR(50),");
		sb.append(USE_TIME);
		sb.append(" VARCHAR(50),");
		sb.append(AUTH_STATE);
		sb.append(" INTEGER,");
		sb.append(MAINXML);
		sb.append("  TEXT");
		sb.append(");");
		return sb.toString();
	}
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
