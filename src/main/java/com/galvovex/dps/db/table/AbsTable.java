package com.galvovex.dps.db.table;

/**
 * Each subclass supplies one table's name and its creation statement.
 */
public abstract class AbsTable {
	/**
	 * 获取创建表sql语句
	 * @return sql语句
	 */
	public abstract String getCreateTableSQLString();

	/**
	 * 获取表名
	 * @return 表名
	 */
	public abstract String getTableName();
}
