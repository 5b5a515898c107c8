package com.galvovex.dps.view.plugins.common;

import android.view.Gravity;

/**
 * Placement helpers for plugin views.
 */
public class ViewUtils {

	/**
	 * @param pos a plugin's Logo_Pos: "CENTER", "LEFT_UPPER", "LEFT_DOWN", "RIGHT_UPPER" or
	 *            "RIGHT_DOWN"
	 * @return the gravity that puts a logo there in its plugin's frame; CENTER for any other value
	 */
	public static int getLogoLocation(String pos) {
		if ("LEFT_UPPER".equals(pos)) {
			return Gravity.LEFT | Gravity.TOP;
		} else if ("LEFT_DOWN".equals(pos)) {
			return Gravity.LEFT | Gravity.BOTTOM;
		} else if ("RIGHT_UPPER".equals(pos)) {
			return Gravity.RIGHT | Gravity.TOP;
		} else if ("RIGHT_DOWN".equals(pos)) {
			return Gravity.RIGHT | Gravity.BOTTOM;
		}
		return Gravity.CENTER;
	}
}
