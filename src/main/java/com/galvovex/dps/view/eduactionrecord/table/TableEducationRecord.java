/*
 * Defines the database table that stores education records: name, type, page, owner, book, sync
 * state and metadata. The column-name constants are used both as the names in the CREATE TABLE
 * statement and by callers that read or write these columns, so renaming a constant changes the
 * schema. getTableName returns the same name that the create statement uses.
 */
package com.galvovex.dps.view.eduactionrecord.table;

import com.galvovex.dps.db.table.AbsTable;

/**
 * 
 * [阅读记录数据表] 
 */
public class TableEducationRecord extends AbsTable {

	public static final String TABLENAME = "educationrecord";

	public static final String ID = "id";//主键只读资源、选择题、批注资源、截屏资源的唯一标识

	public static final String NAME = "name";//资源名称

	public static final String USER_ID = "user_id";//唯一标识，一般用来表示用户名（人员）或设备

	public static final String BOOK_ID = "book_id";//唯一标识，表示期刊标识

	public static final String EXFC_ID = "exfc_id";//课程标识

	public static final String RECORD_TYPE = "record_type";//资源类型：0（只读）1（选择题）2（截屏）3（批注）

	public static final String PAGE_NUM = "page_num";//页码

	public static final String META = "meta";//元数据序列化字符:默认为json格式，用于存放记录所对应的数据字符串源

	public static final String TIME_CREATED = "time_created";//记录产生时间（单位：毫秒）

	public static final String SHARE_STATE = "share_state";//同步状态 0(未同步) 1（同步成功）2（同步失败）

	public static final String FILE_PATH = "file_path";//截屏资源地址

	/*把字段写入这个方法*/
	@Override
	public String getCreateTableSQLString() {
		StringBuffer sbffSql = new StringBuffer();
		sbffSql.append("CREATE TABLE ");
		sbffSql.append(TABLENAME);
		sbffSql.append(" (");
		sbffSql.append(ID);
		// The id is text, not an autoincrement number, so the caller must supply a unique id for
		// every row; inserting a second row with the same id fails the primary key.
		sbffSql.append(" nvarchar(100) PRIMARY KEY NOT NULL, ");
		sbffSql.append(NAME);
		sbffSql.append(" nvarchar(100),");
		sbffSql.append(RECORD_TYPE);
		// record_type, page_num and share_state default to 0 when an insert leaves them out, so a
		// new record counts as unsynced by default.
		sbffSql.append(" INTEGER DEFAULT 0 NOT NULL,");
		sbffSql.append(PAGE_NUM);
		sbffSql.append(" INTEGER DEFAULT 0 NOT NULL,");
		sbffSql.append(TIME_CREATED);
		// time_created has no default and is NOT NULL, so every insert must set it, just as it
		// must set user_id and book_id.
		sbffSql.append(" LONG NOT NULL,");
		sbffSql.append(SHARE_STATE);
		sbffSql.append(" INTEGER DEFAULT 0 NOT NULL,");
		sbffSql.append(USER_ID);
		sbffSql.append(" nvarchar(200) NOT NULL,");
		sbffSql.append(BOOK_ID);
		sbffSql.append(" nvarchar(200) NOT NULL,");
		sbffSql.append(EXFC_ID);
		sbffSql.append(" nvarchar(200),");
		sbffSql.append(META);
		sbffSql.append(" nvarchar(500),");
		sbffSql.append(FILE_PATH);
		sbffSql.append(" nvarchar(200)");
		sbffSql.append(");");
		return sbffSql.toString();
	}

	@Override
	public String getTableName() {
		return TABLENAME;
	}
}
