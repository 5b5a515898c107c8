package com.galvovex.dps.base.home.book.impl;

/**
 * 取消编辑监听器
 */
public interface ICancelEditListener {

    /**
     * 
     * @param isEditing
     *            是否正在编辑
     */
    void cancleEdit(boolean isEditing);
}
