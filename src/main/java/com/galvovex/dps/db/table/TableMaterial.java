/*
 * Schema for the material table: an id, a download column, the name, mime type, size, file path,
 * local path and cover path. The primary key is declared as a separate clause after the columns
 * instead of inline on id. For this single VARCHAR column that has the same effect: id values must
 * be unique.
 */
package com.galvovex.dps.db.table;

public class TableMaterial extends AbsTable {
	public static final String TABLE_NAME = "material";
	public static final String MATERIAL_NAME = "material_name";
	public static final String MATERIAL_ID = "id";
	public static final String MATERIAL_TYPE = "mime_type";
	public static final String MATERIAL_SIZE = "size";
	public static final String MATERIAL_PATH = "file_path";
	public static final String LOCAL_PATH = "local_path";
	public static final String COVER_PATH = "cover_path";
	public static final String DOWNLOAD = "download";

	@Override
	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" ("); 
		sb.append(MATERIAL_ID + " VARCHAR(30),");
		// download defaults to 0, so a row inserted without it stores 0.
		sb.append(DOWNLOAD + " INTEGER default(0),");
		sb.append(MATERIAL_NAME + " NVARCHAR(25),");
		sb.append(MATERIAL_TYPE + " NVARCHAR(15),");
		sb.append(MATERIAL_SIZE + " NVARCHAR(10),");
		sb.append(MATERIAL_PATH + " NVARCHAR(50),");
		sb.append(LOCAL_PATH + " NVARCHAR(50),");
		sb.append(COVER_PATH + " NVARCHAR(50)");
		sb.append(", PRIMARY KEY ( " + MATERIAL_ID + "));");
		return sb.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
