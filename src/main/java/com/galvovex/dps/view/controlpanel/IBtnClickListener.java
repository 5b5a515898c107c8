/*
 * Callback that takes a position and a flag for adding or removing.
 */
package com.galvovex.dps.view.controlpanel;

/**
 * 添加或删除按钮监听
 */
public interface IBtnClickListener {
	void onClick(int virtualPostion, boolean isAdd);
}
