package com.galvovex.dps.view.plugins.magicpic;

/**
 * Keeps the magic-picture plugin state of the open reader; destroyed when the reader closes, so
 * that the next book starts afresh.
 */
public class MagicpicViewManager {

	private static MagicpicViewManager mInstance;

	private MagicpicViewManager() {
	}

	public static synchronized MagicpicViewManager getMagicManagerInstance() {
		if (mInstance == null) {
			mInstance = new MagicpicViewManager();
		}
		return mInstance;
	}

	/**
	 * Drops this manager; the next getMagicManagerInstance makes a new one.
	 */
	public void destroy() {
		synchronized (MagicpicViewManager.class) {
			if (mInstance == this) {
				mInstance = null;
			}
		}
	}
}
