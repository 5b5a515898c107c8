/*
 * Defines the annotation table. Each row has a text id and is tied to a textbook, page, record
 * number, order and user, with shapes and meta stored as text, a share state and a bitmap blob.
 * The textbook_id column name and the foreign key target both come from TableTextBook. Renaming
 * TableTextBook.TEXTBOOK_ID or its TABLE_NAME therefore changes this schema as well.
 */
package com.galvovex.dps.db.table;

public class TableAnnotation extends AbsTable {
	public static final String TABLE_NAME = "annotation";
	
	public static final String ANNOTATION_ID = "id";
	public static final String ANNOTATION_PAGENUM = "pageNum";
	public static final String ANNOTATION_RECORDNO = "recordNo";
	public static final String ANNOTATION_RECORDORDER = "recordOrder";
	public static final String ANNOTATION_SHARESTATE = "shareState";
	public static final String ANNOTATION_USER_ID = "user_id";
	public static final String ANNOTATION_Bitmap = "bitmap";
	public static final String CreateTime = "createTime";
	public static final String ANNOTATION_SHAPES = "shapes";
	public static final String ANNOTATION_META = "meta";
	@Override
	public String getCreateTableSQLString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" (");	
		sb.append(ANNOTATION_ID);
		sb.append(" TEXT PRIMARY KEY, ");
		sb.append(TableTextBook.TEXTBOOK_ID);
		sb.append(" TEXT NOT NULL,");
		// pageNum, recordNo and recordOrder are NOT NULL with default 0, so an insert that omits
		// them stores 0. textbook_id and user_id are NOT NULL with no default, so every insert
		// must supply them.
		sb.append(ANNOTATION_PAGENUM);
		sb.append(" INTEGER DEFAULT 0 NOT NULL,");
		sb.append(ANNOTATION_RECORDNO);
		sb.append(" INTEGER DEFAULT 0 NOT NULL,");
		sb.append(ANNOTATION_USER_ID);
		sb.append(" TEXT NOT NULL,");
		sb.append(ANNOTATION_RECORDORDER);
		sb.append(" INTEGER DEFAULT 0 NOT NULL,");
		sb.append(ANNOTATION_SHAPES);
		sb.append(" Text,");
		sb.append(ANNOTATION_META);
		sb.append(" Text,");
		sb.append(ANNOTATION_SHARESTATE);
		sb.append(" TINYINT,");
		sb.append(ANNOTATION_Bitmap);
		sb.append(" BLOB,");
		sb.append("FOREIGN KEY(");
		sb.append(TableTextBook.TEXTBOOK_ID);
		sb.append(")");
		sb.append("REFERENCES ");
		sb.append(TableTextBook.TABLE_NAME);
		sb.append("(");
		sb.append(TableTextBook.TEXTBOOK_ID);
		sb.append(")");
		sb.append(");");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
