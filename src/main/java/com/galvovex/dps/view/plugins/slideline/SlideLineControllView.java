package com.galvovex.dps.view.plugins.slideline;

/**
 * The controls of the slide-line plugin.
 */
public class SlideLineControllView {

	/**
	 * Whether the random button shows (the control panel's setting, saved as
	 * "show_slideline_random_button").
	 */
	public static boolean SHOW_RANDOM_BUTTON = false;
}
