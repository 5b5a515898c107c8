/*
 * Tracks how long the app, the open book resource and the current page stay in the foreground,
 * keeping static start, update and accumulated-duration fields and reporting running totals
 * through StatisticDataUtil. check compares the running task's top and base activities to detect
 * leaving or returning to the app. The overload with a light flag does the same for the screen
 * turning off or on. Leaving adds the time since the last update to the durations and reports
 * them. Returning only moves the update times forward, so time away is not counted.
 */
package com.galvovex.dps.utils.statistic;

import android.app.ActivityManager;
import android.content.Context;

public class DurationStatistisUtil {
	/**
	 * checkClientActiveTime treats zero as not yet started.
	 */
	public static long clientActiveTime = 0;
	public static long clientUpdateTime = 0;
	public static long clientDureation = 0;
	public static long resourceStartTime = 0;
	public static long resourceUpdateTime = 0;
	public static long resourceDureation = 0;
	public static String bookId;
	public static long pageStartTime = 0;
	public static long pageUpdateTime = 0;
	public static long pageDuration = 0;
	public static int pageNum = 0;



	public static void clientActive(long startTimestamp, long updateTimestamp,
			long duration) {
		int personType = 0;
		StatisticDataUtil.activeClientInfo(personType, startTimestamp,
				updateTimestamp, duration);
	}

	public static boolean isbehind = false;

	public static void readResourceInfo(long startTimestamp,
			long updateTimestamp, long duration, String bookId) {
		StatisticDataUtil.readResourceInfo(startTimestamp, updateTimestamp,
				duration);
	}

	public static void readPageInfo(long startTimestamp, long updateTimestamp,
			long duration, int pageNum) {
		StatisticDataUtil.readPageInfo(startTimestamp, updateTimestamp,
				duration, pageNum);
	}

	/**
	 * Expects getRunningTasks(1) to return at least one task. The base activity's class name tells
	 * whether the task belongs to this app's package, and the top activity's tells which screen is
	 * shown.
	 */
	public static void check(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService("activity");  
		String behindActivityName = am.getRunningTasks(1).get(0).baseActivity.getClassName(); 
		String currentClassName = am.getRunningTasks(1).get(0).topActivity
				.getClassName();
		if (currentClassName.contains("LoginActivity")) {
			return;
		}
		long time = System.currentTimeMillis();
		int currentType = 0;
		// Type 2 is reader, 1 is open-flow, 0 is anything else. The switches below fall through,
		// so a reader screen also updates the resource and client figures.
		if (currentClassName.contains("ReaderActivity")) {
			currentType = 2;
		} else if (currentClassName.contains("OpenFlowActivity")) {
			currentType = 1;
		} 
		// Returning after isbehind was set: restart the update clocks at now and report without
		// adding the time spent away.
		if (isbehind && behindActivityName.contains("com.galvovex.dps")) {
			switch (currentType) {
			case 2:
				pageUpdateTime = time;
				readPageInfo(pageStartTime, pageUpdateTime, pageDuration,
						pageNum);
			case 1:
				resourceUpdateTime = time;
				readResourceInfo(resourceStartTime, resourceUpdateTime,
						resourceDureation, bookId);
			case 0:
				clientUpdateTime = time;
				clientActive(clientActiveTime, clientUpdateTime, clientDureation);
			}
			isbehind = false;
		} else if (!behindActivityName.contains("com.galvovex.dps")) {
			isbehind = true;
			switch (currentType) {
			case 2:
				pageDuration += time - pageUpdateTime;
				readPageInfo(pageStartTime, time, pageDuration, pageNum);
				pageUpdateTime = time;
			case 1:
				resourceDureation += time - resourceUpdateTime;
				readResourceInfo(resourceStartTime, time, resourceDureation,
						bookId);
				resourceUpdateTime = time;
			case 0:
			}
			// Placed outside the switch so client time accrues for every screen type.
			clientDureation += time - clientUpdateTime;
			clientActive(clientActiveTime, time, clientDureation);
			clientUpdateTime=time;
		}
	}

	public static boolean mScreenlight = true;

	public static void check(Context context, boolean light) {
		ActivityManager am = (ActivityManager) context.getSystemService("activity");  
		String behindActivityName = am.getRunningTasks(1).get(0).baseActivity.getClassName(); 
		String currentClassName = am.getRunningTasks(1).get(0).topActivity
				.getClassName();
		if (currentClassName.contains("LoginActivity")) {
			return;
		}
		long time = System.currentTimeMillis();
		int currentType = 0;
		if (currentClassName.contains("ReaderActivity")) {
			currentType = 2;
		} else if (currentClassName.contains("OpenFlowActivity")) {
			currentType = 1;
		} 
		// mScreenlight pairs screen-off and screen-on handling so each runs once per transition,
		// and only while the task's base activity is in this app.
		if (!mScreenlight && behindActivityName.contains("com.galvovex.dps")
				&& light) {
			switch (currentType) {
			case 2:
				pageUpdateTime = time;
				readPageInfo(pageStartTime, pageUpdateTime, pageDuration,
						pageNum);
			case 1:
				resourceUpdateTime = time;
				readResourceInfo(resourceStartTime, resourceUpdateTime,
						resourceDureation, bookId);
			case 0:
				clientUpdateTime = time;
				clientActive(clientActiveTime, clientUpdateTime, clientDureation);
			}

			mScreenlight = true;
		} else if (mScreenlight
				&& behindActivityName.contains("com.galvovex.dps") && !light) {
			mScreenlight = false;

			switch (currentType) {
			case 2:
				pageDuration += time - pageUpdateTime;
				readPageInfo(pageStartTime, time, pageDuration, pageNum);
				pageUpdateTime = time;
			case 1:
				resourceDureation += time - resourceUpdateTime;
				readResourceInfo(resourceStartTime, time, resourceDureation,
						bookId);
				resourceUpdateTime = time;
			case 0:
				clientDureation += time - clientUpdateTime;
				clientActive(clientActiveTime, time, clientDureation);
				clientUpdateTime=time;
			}
		}
	}

	/**
	 * Its body runs only while clientActiveTime is zero; initCommonData is called before the
	 * timestamps start.
	 */
	public static void checkClientActiveTime() {
		if (clientActiveTime == 0) {
			StatisticDataUtil.initCommonData();
			clientActiveTime = System.currentTimeMillis();
			clientUpdateTime = clientActiveTime;
			clientDureation = 0;
		}
	}

}
