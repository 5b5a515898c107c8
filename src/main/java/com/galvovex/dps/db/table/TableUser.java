/*
 * Builds the SQL that creates the local "user" table and holds the column names used to address
 * it. The TABLE_NAME and column-name constants feed getTableName and getCreateTableSQLString,
 * which AbsTable declares; the only output is one CREATE TABLE IF NOT EXISTS statement with id as
 * a VARCHAR(50) primary key.
 */
package com.galvovex.dps.db.table;

/**
 * 创建 用户表
 * 
 */
public class TableUser extends AbsTable {

	/**
	 * Table name used both in the CREATE statement and by getTableName, so the two always agree.
	 */
	public static final String TABLE_NAME = "user";

	// user table
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TRUE_NAME = "true_name";
	public static final String SEX = "sex";	
	public static final String COHORT = "cohort";
	public static final String ROLE = "role";
	public static final String EMAIL = "email";
	public static final String QQ = "qq";
	public static final String MOBILE_NUMBER = "mobile_number";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String ICON_URL = "icon_url";
	/**
	 * The column this constant names is "icon_local_url", not "icon_local_path", so queries must
	 * go through the constant.
	 */
	public static final String ICON_LOCAL_PATH = "icon_local_url";
	public static final String PASSWORD = "password";
	public static final String GENERALKEY = "generalKey";
	public static final String ADDRESS = "address";
	public static final String TYPE = "type";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getCreateTableSQLString() {
		// Each column is appended as its name followed by a type clause ending in a comma, except
		// TYPE, which is closed by ");". A column added after TYPE needs a comma added to the
		// INTEGER clause. The order of columns here differs from the order of the constants above.
		StringBuilder userTableStr = new StringBuilder();
		userTableStr
		.append("CREATE TABLE IF NOT EXISTS ")
		.append(TABLE_NAME)
		.append("(")
		.append(ID)					//主键id
		.append(" VARCHAR(50) PRIMARY KEY ,")
		.append(NAME)				//姓名
		.append(" NVARCHAR(50),")
		.append(TRUE_NAME)			//真实姓名
		.append(" NVARCHAR(50)")
		.append(" NOT NULL,")
		.append(SEX)				//性别
		.append(" SHORT DEFAULT 1")
		.append(" NOT NULL,")
		.append(EMAIL)				//邮箱
		.append(" VARCHAR(50),")
		.append(QQ)					//QQ
		.append(" VARCHAR(50),")
		.append(MOBILE_NUMBER)		//移动电话
		.append(" VARCHAR(20),")
		.append(PHONE_NUMBER)		//固定电话
		.append(" VARCHAR(20),")
		.append(ICON_URL)			//头像url
		.append(" VARCHAR(150),")
		.append(ICON_LOCAL_PATH)	//头像本地地址
		.append(" VARCHAR(150),")
		.append(COHORT)				//届别
		.append(" VARCHAR(50),")
		.append(ROLE)				//角色
		.append(" VARCHAR(20),")
		.append(PASSWORD)			//密码
		.append(" VARCHAR(30),")
		.append(GENERALKEY)			//秘钥
		.append(" VARCHAR(50),")
		.append(ADDRESS)			//住址
		.append(" VARCHAR(50),")
		.append(TYPE)			//类型
		.append(" INTEGER")
		.append(");");
		return userTableStr.toString();
	}

}
