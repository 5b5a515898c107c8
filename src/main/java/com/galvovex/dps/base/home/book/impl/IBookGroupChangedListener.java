package com.galvovex.dps.base.home.book.impl;

import com.galvovex.dps.db.entity.BookGroup;

import java.util.ArrayList;

/**
 * 书籍分组改变的监听器
 */
public interface IBookGroupChangedListener {
	/**
	 * 添加分组
	 * 
	 * @param groupName
	 *            分组名称
	 */
	void addGroup(String groupName);

	/**
	 * 点击某个分组条目
	 * 
	 * @param position
	 *            条目位置
	 */
	void onClickGroupItem(int position);

	/**
	 * 删除分组
	 * 
	 * @param groupsNeedDel
	 *            需要删除的分组的集合
	 */
	void deleteGroup(ArrayList<BookGroup> groupsNeedDel);

	/**
	 * 重命名分组
	 * 
	 * @param position
	 *            分组的位置
	 * @param newTitle
	 *            新的分组名称
	 */
	void renameGroup(int position, String newTitle);
}
