/*
 * Defines the textbook table, keyed by textbook_id. Each row holds the book name, cover URL, local
 * cover and cover name, the file URL, the finished and date values, a description, discipline,
 * decompressed flag, net disk path, local book name, grade, term, author, publisher, group id and
 * version. TableAnnotation reuses TEXTBOOK_ID and TABLE_NAME for its own column and foreign key,
 * so renaming either one changes the annotation schema too.
 */
package com.galvovex.dps.db.table;

public class TableTextBook extends AbsTable{
	public static final String TABLE_NAME = "textbook";
	public static final String TEXTBOOK_ID = "textbook_id";
	public static final String TEXTBOOK_NAME = "textbook_name";
	public static final String TEXTBOOK_COVER_URL="cover_url";
	public static final String TEXTBOOK_COVER_LOCAL="cover_local";
	public static final String TEXTBOOK_COVER_NAME="cover_name";
	public static final String TEXTBOOK_FILE_URL="file_url";//上传文件的云端路径
	public static final String TEXTBOOK_FINISHED="finished"; //是否上传/下载完毕
	public static final String TEXTBOOK_DATE="date"; //时间戳
	public static final String TEXTBOOK_DESCRIPTION = "decription";
	public static final String TEXTBOOK_DISCIPLINE = "discipline";
	public static final String TEXTBOOK_HASDECOMPRESSED = "decompressed";
	public static final String TEXTBOOK_NETDISKPATH = "netdiskpath";
	public static final String TEXTBOOK_LOCALNAME = "local_book_name";
	public static final String TEXTBOOK_GRADE = "grade";
	public static final String TEXTBOOK_TERM = "term";
	public static final String TEXTBOOK_AUTHOR = "author";
	public static final String TEXTBOOK_PUBLISHER = "publisher";
	public static final String TEXTBOOK_GROUPID = "groupid";
	public static final String TEXTBOOK_VERSION = "version";
	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" (");		
		sb.append(TEXTBOOK_ID);
		sb.append(" VARCHAR(50) PRIMARY KEY,");
		
		sb.append(TEXTBOOK_NAME);
		sb.append(" NVARCHAR(100),");
		sb.append(TEXTBOOK_COVER_URL);
		sb.append(" VARCHAR(100),");
		sb.append(TEXTBOOK_COVER_LOCAL);
		sb.append(" VARCHAR(100),");
		sb.append(TEXTBOOK_FILE_URL);
		sb.append(" VARCHAR(100),");
		sb.append(TEXTBOOK_COVER_NAME);
		sb.append(" NVARCHAR(50),");
		// finished is NOT NULL with default 0, so a new row starts at 0 until it is updated.
		sb.append(TEXTBOOK_FINISHED);
		sb.append(" SHORT DEFAULT 0 NOT NULL,");
		sb.append(TEXTBOOK_DATE);
		sb.append(" LONG,");
		sb.append(TEXTBOOK_DESCRIPTION);
		sb.append(" VARCHAR(500),");
		sb.append(TEXTBOOK_DISCIPLINE);
		sb.append(" VARCHAR(50) ,");
		// decompressed and groupid also default to 0. grade, term and version have no default and
		// stay null when an insert omits them.
		sb.append(TEXTBOOK_HASDECOMPRESSED);
		sb.append(" INTEGER DEFAULT 0,");
		sb.append(TEXTBOOK_NETDISKPATH);
		sb.append(" VARCHAR(500),");
		sb.append(TEXTBOOK_LOCALNAME);
		sb.append(" VARCHAR(100),");
		sb.append(TEXTBOOK_GRADE);
		sb.append(" INTEGER,");
		sb.append(TEXTBOOK_TERM);
		sb.append(" INTEGER,");
		sb.append(TEXTBOOK_AUTHOR);
		sb.append(" VARCHAR(500),");
		sb.append(TEXTBOOK_PUBLISHER);
		sb.append(" VARCHAR(500),");
		// No foreign key ties groupid to bookgroup.groupid, so the default 0 is stored even
		// without a matching group row.
		sb.append(TEXTBOOK_GROUPID);
		sb.append(" INTEGER DEFAULT 0,");
		sb.append(TEXTBOOK_VERSION);
		sb.append(" INTEGER");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
