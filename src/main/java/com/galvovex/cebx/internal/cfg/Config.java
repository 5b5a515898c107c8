/*
 * Holds, unchanged after construction, the directories and screen metrics that
 * Configuration.setResource reads. OpenPageCmd fits page designs into width and height, less
 * statusBarHeight, to size plugin boxes.
 */
package com.galvovex.cebx.internal.cfg;

/**
 * The engine's settings: its resource and working directories and the screen metrics in pixels.
 */
public class Config {

	private final String resDir;
	private final String workingDir;
	private final int width;
	/**
	 * Width and height are not tied to an orientation; OpenPageCmd takes their smaller value as
	 * the portrait width.
	 */
	private final int height;
	private final int statusBarHeight;

	public Config(String resDir, String workingDir, int width, int height,
			int statusBarHeight) {
		this.resDir = resDir;
		this.workingDir = workingDir;
		this.width = width;
		this.height = height;
		this.statusBarHeight = statusBarHeight;
	}

	public String getResDir() {
		return resDir;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}
}
