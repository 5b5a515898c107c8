package com.galvovex.dps.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * 数据操作接口，与数据库直接打交道的实现类
 *
 * 
 * @param <E>
 *            需要存储的数据
 */

public interface IDPSDatabase<E> {

	/**
	 * Codes for the type argument of batch and getContentValuesByE. Keep each value distinct,
	 * since callers pass them as plain ints.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_INSERT = 1;
	public static final int TYPE_UPDATE = 2;
	public static final int TYPE_UPDATEBUTRESET = 3;

	/**
	 * 插入数据
	 * 
	 * @param e
	 *            需要添加的数据
	 * @return true-成功，否则失败
	 */
	public boolean insert(E e);

	/**
	 * 更新数据
	 * 
	 * @param e
	 *            需要更新的数据
	 * @return true-成功，否则失败
	 */
	public boolean update(E e);

	/**
	 * 数据插入或则更新
	 * 
	 * @param e
	 *            需要处理的数据
	 * @return true-成功，否则失败
	 */
	public boolean insertOrUpdate(E e);

	/**
	 * 批量数据处理
	 * 
	 * @param dataList
	 *            需要批量处理的数据对象集合
	 * @param type
	 *            批量处理的数据类型，，如：全部数据插入 - 数据更新 - 先重置所有order为0 插入或则更新
	 *            数据更新为更新所有order为0的，若存在类似插入，但不做插入处理
	 * @return true-成功，否则失败
	 */
	public boolean batch(List<E> dataList, int type);

	/**
	 * E对象转化为ContentValues对象
	 * 
	 * @param e
	 *            需要转化的对象
	 * @param type
	 *            转化的时候需要相关的条件，主要针对更新时使用
	 * @return ContentValues对象
	 */
	public ContentValues getContentValuesByE(E e, int type);

	/**
	 * 数据库查询后的Cursor对象转化为 E 对象
	 * 
	 * @param cursor
	 *            需要转换的数据对象
	 * @return
	 */
	public E getEByCursor(Cursor cursor);

	/**
	 * 获取主键项的组合对象
	 * 由于有些表主键可能是一个字段，也可能是多个字段组成的，组合后生成一个记录的主键
	 * 
	 * @param key
	 *            字段
	 * @return 整个表主键项
	 */
	public String getPrimarykey(String... key);

	/**
	 * 主要针对判断数据库中是否已经存在符合条件的对象
	 * 
	 * @param where
	 *            构建的判断条件
	 * @return true-存在，否则false
	 */
	public boolean isExist(String where);

}
