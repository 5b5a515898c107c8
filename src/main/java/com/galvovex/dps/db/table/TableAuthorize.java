/*
 * Produces the schema for the authorize table. Each row gets an auto-assigned integer id and
 * carries a uuid, user and institutional user ids, a book type, a use time, four LONG date
 * columns, main_xml text, a class room id and a generalkey. is_delete and bookgroupid default to
 * 0, so a row inserted without them reads 0 rather than null. The IF NOT EXISTS guard leaves an
 * existing table's columns as they are.
 */
package com.galvovex.dps.db.table;

public class TableAuthorize extends AbsTable {
	public static final String TABLE_NAME = "authorize";
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String USER_ID = "user_id";
	public static final String INSTITUTIONALUSER_ID = "institutionalUser_id";
	public static final String BOOK_TYPE = "book_type";
	public static final String USE_TIME = "use_time";
	public static final String BEGIN_DATE = "begin_date";
	public static final String CAN_ACTIVE_DATE = "can_active_date";
	public static final String END_DATE = "end_date";	
	public static final String END_DATE_EXTEND = "end_date_extend";	
	public static final String CLASS_ROOM_ID = "class_room_id";	
	public static final String GENERALKEY = "generalkey";	
	public static final String MAIN_XML = "main_xml";
	public static final String IS_DELETE = "is_delete";
	public static final String BOOKGROUPID = "bookgroupid";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID);
		// With INTEGER PRIMARY KEY AUTOINCREMENT, an insert may omit id and the database assigns
		// the next value.
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append(UUID);
		sb.append(" VARCHAR(50),");
		sb.append(USER_ID);
		sb.append(" VARCHAR(50),");
		sb.append(INSTITUTIONALUSER_ID);
		sb.append(" VARCHAR(50),");
		sb.append(BOOK_TYPE);
		sb.append(" INTEGER,");
		sb.append(USE_TIME);
		sb.append(" VARCHAR(50),");
		sb.append(BEGIN_DATE);
		sb.append(" LONG,");
		sb.append(CAN_ACTIVE_DATE);
		sb.append(" LONG,");
		sb.append(END_DATE);
		sb.append(" LONG,");
		sb.append(END_DATE_EXTEND);
		sb.append(" LONG,");
		sb.append(MAIN_XML);
		sb.append(" TEXT,");
		sb.append(CLASS_ROOM_ID);
		sb.append(" VARCHAR(50),");
		sb.append(GENERALKEY);
		sb.append(" VARCHAR(50),");
		sb.append(IS_DELETE);
		sb.append(" INTEGER DEFAULT 0,");
		sb.append(BOOKGROUPID);
		sb.append(" INTEGER DEFAULT 0");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
