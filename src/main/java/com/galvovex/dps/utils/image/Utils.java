package com.galvovex.dps.utils.image;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device facts the image caches are sized by.
 */
public class Utils {

	/**
	 * @return the heap this app may use, in megabytes
	 */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
