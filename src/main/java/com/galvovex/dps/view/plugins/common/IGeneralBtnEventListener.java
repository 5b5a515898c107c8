package com.galvovex.dps.view.plugins.common;

/**
 * Told around a screenshot taken from the general button bar, so that overlays can hide
 * themselves from it.
 */
public interface IGeneralBtnEventListener {

	/**
	 * @param flag true before the screenshot, false after it
	 */
	void generalButtonClick(boolean flag);
}
