package com.galvovex.dps.view.plugins.clickplay;

/**
 * The click-play plugin's buoy, the marker that shows which passage plays.
 */
public class SymbolView {

	/**
	 * How the buoy moves between passages: true slides it over, false makes it appear there
	 * (the control panel's setting, saved as "clickplay_buoy").
	 */
	public static boolean BUOY_SLIDE = true;
}
