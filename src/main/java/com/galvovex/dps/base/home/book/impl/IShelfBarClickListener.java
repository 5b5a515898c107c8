package com.galvovex.dps.base.home.book.impl;

import com.galvovex.dps.base.home.book.tool.EOperateCommand;

/**
 * 状态栏的按钮事件
 */
public interface IShelfBarClickListener {

    /**
     * 状态栏命令
     * 
     * @param command 状态栏命令
     *            
     * @param parent 名字
     *              
     */
    void operateCommand(EOperateCommand command, Object parent);
}
