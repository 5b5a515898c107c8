/*
 * Wraps android.util.Log so logging is switched in one place: each v, i, w, d and e overload logs
 * only when DEBUG is true, and the one-argument forms use the fixed TAG.
 */
package com.galvovex.dps.utils;

import android.util.Log;

public class LogTag {
	public static final boolean DEBUG = false;
	public static final String TAG = "DPSClient";

	public static void v(String tag, String msg) {
		if (DEBUG)
			Log.v(tag, msg);
	}

	public static void v(String msg) {
		if (DEBUG)
			Log.v(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}

	public static void i(String msg) {
		if (DEBUG)
			Log.i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUG)
			Log.w(tag, msg);
	}

	public static void w(String msg) {
		if (DEBUG)
			Log.w(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}

	public static void d(String msg) {
		if (DEBUG)
			Log.d(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, msg);
	}

	public static void e(String msg) {
		if (DEBUG)
			Log.e(TAG, msg);
	}

	/**
	 * Unlike e, error ignores DEBUG and always writes to the log.
	 */
	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
