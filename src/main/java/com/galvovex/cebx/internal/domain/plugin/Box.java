/*
 * Holds a plugin's rectangle as four ints fixed at construction; parseBox fills it by multiplying
 * design-pixel numbers by the page scale and rounding each with Math.round.
 */
package com.galvovex.cebx.internal.domain.plugin;

/**
 * A plugin's place on the page in render pixels.
 */
public class Box {

	private final int leftMargin;
	private final int topMargin;
	private final int width;
	private final int height;

	/**
	 * Values are stored as given, with no check that width or height is positive.
	 */
	public Box(int leftMargin, int topMargin, int width, int height) {
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.width = width;
		this.height = height;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
