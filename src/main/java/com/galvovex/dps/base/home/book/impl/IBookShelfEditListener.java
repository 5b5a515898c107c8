package com.galvovex.dps.base.home.book.impl;

import com.galvovex.dps.base.home.book.tool.EOperateCommand;

/**
 * 书架界面操作监听类，包含底部导航栏按钮点击，搜索
 */
public interface IBookShelfEditListener {

    /**
     * 
     * @param command
     *            操作命令
     */
    void onCommandBooks(EOperateCommand command);

    /**
     * 搜索
     * 
     * @param keyword
     *            搜索关键字
     */
    void onSearchResult(String keyword);
}
