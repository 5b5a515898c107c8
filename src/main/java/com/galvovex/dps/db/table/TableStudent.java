/*
 * Builds the t_student table. It has a student key column, name and true_name, sex, email, qq and
 * phone numbers, an icon URL and a local icon path, and an id column with a foreign key to the
 * cohort table. Two constants do not match their column text: ID holds sutend_id and GRADE_ID
 * holds id. SQL against this table should therefore use the constants.
 */
package com.galvovex.dps.db.table;

public class TableStudent extends AbsTable {
	public static final String TABLE_NAME = "t_student";
	public static final String ID = "sutend_id";
	public static final String STUDENT_NAME = "name";
	public static final String STUDENT_TRUE_NAME = "true_name";
	public static final String STUDENT_SEX = "sex";
	public static final String STUDENT_EMAIL = "email";
	public static final String STUDENT_QQ = "qq";
	public static final String STUDENT_MOBILE_NUMBER = "mobile_number";
	public static final String STUDENT_TELEPHONE_NUMBER = "telephone_number";
	public static final String STUDENT_ICON_URL = "icon_url";
	public static final String STUDENT_ICON_LOCAL_PATH = "local_path";
	public static final String GRADE_ID = "id";

	public String getCreateTableSQLString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID);
		sb.append(" VARCHAR(50) PRIMARY KEY ,");
		sb.append(STUDENT_NAME);
		sb.append(" NVARCHAR(50),");
		sb.append(STUDENT_TRUE_NAME);
		sb.append(" NVARCHAR(50) NOT NULL,");
		sb.append(STUDENT_SEX);
		// true_name and sex are both NOT NULL, but sex defaults to 1. An insert may omit sex but
		// must supply true_name.
		sb.append(" SHORT DEFAULT 1 NOT NULL,");

		sb.append(STUDENT_EMAIL);
		sb.append(" VARCHAR(50),");
		sb.append(STUDENT_QQ);
		sb.append(" VARCHAR(50),");
		sb.append(STUDENT_MOBILE_NUMBER);
		sb.append(" VARCHAR(20),");
		sb.append(STUDENT_TELEPHONE_NUMBER);
		sb.append(" VARCHAR(20),");

		sb.append(STUDENT_ICON_URL);
		sb.append(" VARCHAR(150),");
		sb.append(STUDENT_ICON_LOCAL_PATH);
		sb.append(" NVARCHAR(200),");
		sb.append(GRADE_ID + " VARCHAR(50),");
		sb.append("FOREIGN KEY(");
		sb.append(GRADE_ID);
		sb.append(")");
		sb.append("REFERENCES ");
		sb.append(TableCohort.TABLE_NAME);
		sb.append("(");
		sb.append(GRADE_ID);
		sb.append(")");
		sb.append(");");
		return sb.toString();
	}

	public String getTableName() {
		return TABLE_NAME;
	}

}
