package com.galvovex.dps.utils;

import android.content.Context;

/**
 * Unit conversions for the screen.
 */
public class DisplayUtils {

	/**
	 * @return a text size in sp as pixels on this screen
	 */
	public static int sp2px(Context context, float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}
}
