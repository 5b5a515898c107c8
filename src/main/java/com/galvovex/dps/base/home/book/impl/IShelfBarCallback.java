package com.galvovex.dps.base.home.book.impl;

import java.util.List;

/**
 * 书架状态栏相关操作的监听器
 */
public interface IShelfBarCallback {

    /**
     * 获得当前的书架的所属分类标签名称
     * 
     * @return 分类标签的名称
     */
    String getTitle();

    /**
     * 当分类标签或者启动的页数改变，请求改变状态栏的信息
     * 
     * @param selectedIDs
     *            选中的书籍ID
     */
    void selectedBookIDs(List<String> selectedIDs);

    /**
     * 请求刷新书架标题
     * 
     * @param title
     *            原本的书架名称
     * @param pageIndex
     *            页数。本地书架为：当前位于第几书架，云端书架为：当前位于底部按钮的哪一个位置
     */
    void titleChanged(String title, int pageIndex);

    /**
     * 请求刷新书架标题
     * 
     * @param title
     *            书架名称
     */
    void titleChanged(String title);
}
