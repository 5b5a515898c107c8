/*
 * Callbacks for a screen display: report the screen being shown, and take in new screens and their
 * scores.
 */
package com.galvovex.dps.view.controlpanel.monitor.screencompare;

import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.db.entity.ScreenScore;

public interface IReceiveScreenListener {

	/**
	 * 获取当前显示的屏幕
	 * */
	Screen getShowingScreen();

	void receiveScreen(Screen screen);
	
	void receiveScreenScore(ScreenScore score);
}
