/*
 * Field keys and integer codes used when building statistics records: client and user info keys,
 * array names, time keys, gesture kinds, plugin types, play modes, media click actions and chart
 * kinds.
 */
package com.galvovex.dps.utils.statistic;

public interface StatisticContant {

	String CLIENTVERSION = "clientVersion";
	String APPID = "appID";
	String OSVERSION = "osVersion";
	String HARDWAREMODE = "hardwareMode";
	String USERID = "userID";
	String USERROLE = "userRole";
	String UDID = "udid";
	String BEHAVIOR="eBehavior";

	String ACTIVITY_USER_ARR = "activityUserArr";
	String DPUB_ARR = "dpubArr";

	/**
	 * The constant name and key string differ: START_TIME maps to the key timestamp.
	 */
	String START_TIME = "timestamp";
	String UPDATE_TIME = "updateTimestamp";
	String DURATION = "duration";

	String PAGE_NUM = "pageNum";


	String BEHAVIOR_TYPE = "behaviorType";

	int INTER_SINGLE_TAP = 0;
	int INTER_DOUBLE_TAP = 1;
	int INTER_PINCH = 2;
	int INTER_ROTATION = 3;
	int INTER_SLIDE = 4;
	int INTER_DRAG = 5;
	int INTER_LONG_PRESS = 6;
	
	String REASON="reason";

	/**
	 * Plugin codes run from 0 to 26 without gaps.
	 */
	int PLUGIN_PANORAMA = 0;
	int PLUGIN_VEDIO = 1;
	int PLUGIN_AUDIO = 2;
	int PLUGIN_PANIMVIEW = 3;
	int PLUGIN_COMBIN_BROWSE = 4;
	int PLUGIN_FRAMESSEQUENCE = 5;
	int PLUGIN_IMAGECMP = 6;
	int PLUGIN_TEXT_LABEL = 7;
	int PLUGIN_WEBPAGE = 8;
	int PLUGIN_ICON_ANNOTATION = 9;
	int PLUGIN_POPUPCONTENT = 10;
	int PLUGIN_STATISTICS = 11;
	int PLUGIN_MAGICPICTURE = 12;
	int PLUGIN_PUZZLE_GAME = 13;
	int PLUGIN_PICTURE_DROP = 14;
	int PLUGIN_VOTEVIEW = 15;
	int PLUGIN_MAP = 16;
	int PLUGIN_3D = 17;
	int PLUGIN_WEIBO = 18;
	int PLUGIN_CLICKPLAY = 19;
	int PLUGIN_QUIZ = 20;
	int PLUGIN_ELFIN = 21;
	int PLUGIN_RECORD = 22;
	int PLUGIN_TEXTFRAME =23;
	int PLUGIN_POWERPOINT = 24;
	int PLUGIN_SLIDEVIEW = 25;
	int PLUGIN_REPEATE = 26;
	/**
	 * The plugin id and type are stored under the keys eID and eType.
	 */
	String PLUGIN_ID = "eID";
	String PLUGIN_NAME = "eType";

	int PLAYMODE_AUTO = 0;
	int PLAYMODE_MANUAL = 1;
	String BUTTON_TYPE = "btnType";

	/**
	 * Listed out of order, but the click codes cover 0 to 11 once each.
	 */
	int CLICK_BACKPLAY = 4;
	int CLICK_PAUSE = 1;
	int CLICK_PLAY = 0;
	int CLICK_RECORD = 3;
	int CLICK_STOP = 2;
	int CLICK_REPEATE = 6;
	int CLICK_SWITCH = 5;
	int CLICK_REGON_PLAY = 9;
	int CLICK_PERCUSSION = 11;
	int CLICK_SLIDER = 10;
	int CLICK_CANCELREPEATE = 7;
	int CLICK_BOOKMARK=8;

	int STATISTICS_HISTOGRAM = 0;
	int STATISTICS_ROUND = 1;
	int STATISTICS_LINE = 2;


}
