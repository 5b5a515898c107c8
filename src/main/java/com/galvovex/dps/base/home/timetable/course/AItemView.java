/*
 * Contract for a content panel: hooks called on load and release, plus its root view.
 */
package com.galvovex.dps.base.home.timetable.course;

import android.view.View;

public abstract class AItemView {
	/**
	 * 加载页面时调用
	 */
	public abstract void onLoad();
	/**
	 * 释放内存时调用
	 */
	public abstract void onRelease();
	/**
	 * 获取该item对应的视图
	 * @return view
	 */
	public abstract View getView();
}
