/*
 * Mutable per-student state shared by the monitor adapters: login and control flags plus screen
 * capture data. reset clears only the flags, while clear frees the bitmap and drops path and name.
 * Neither touches hasLoadIcon or timeCreated.
 */
package com.galvovex.dps.view.controlpanel.monitor;

import android.graphics.Bitmap;

class StudentMonitorInfo{
	boolean isLogined     = false;    
	boolean hasLoadIcon   = false;
	boolean isMute        = false;
	boolean isTextBookSync      = false;
	boolean isBlackScreen = false;
	boolean isLock        = false;
	Bitmap  bpIcon;
	long 	timeCreated;
	String  studentName;
	String  screenPath;
	
	/** 重置状态信息 */
	public void reset(){
		isLogined = false;    
		isMute        = false;
		isTextBookSync      = false;
		isBlackScreen = false;
		isLock        = false;
	}
	
	/** 清除屏保相关的信息，bitmap, bitmap路径，学生姓名等 */
	public void clear(){
		if (bpIcon != null){
			bpIcon.recycle();
			bpIcon = null;
		}
		screenPath = null;
		studentName = null;
	}
}
