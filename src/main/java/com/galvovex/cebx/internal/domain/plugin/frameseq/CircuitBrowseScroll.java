/*
 * Holds a frame-sequence plugin, type code 16: the folder of its images, their count, their names
 * and resolved paths, timing values, and flags for autoplay, swiping, tapping and reversed order.
 * Every field starts at its Java default (null, 0 or false) until a setter is called, and no
 * setter checks or derives one field from another.
 */
package com.galvovex.cebx.internal.domain.plugin.frameseq;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * A frame sequence on the page: images shown in turn, played or swiped.
 */
public class CircuitBrowseScroll extends AbsPlugin {
	private String imageDirectory;
	/**
	 * A float, unlike Video's whole-second delay.
	 */
	private float speed;
	/**
	 * Its own width and height, kept apart from the bound box inherited from AbsPlugin.
	 */
	private int width;
	private int height;
	/**
	 * Set on its own, so nothing here keeps it equal to the length of imageNames or images.
	 */
	private int imageNum;
	private float delayTime;
	private boolean autoPlay;
	private boolean allowSwipe;
	/**
	 * Only a flag; this class does not reorder images itself.
	 */
	private boolean reverseImageOrder;
	private boolean allowTap;
	/**
	 * The raw names and the resolved paths in images are separate fields; setting one does not
	 * update the other.
	 */
	private String[] imageNames;
	/** image paths in Image_Name order */
	private ArrayList<String> images;

	public CircuitBrowseScroll() {
		super(16);
	}

	public String getImageDirectory() {
		return imageDirectory;
	}

	public void setImageDirectory(String imageDirectory) {
		this.imageDirectory = imageDirectory;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getImageNum() {
		return imageNum;
	}

	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}

	public float getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(float delayTime) {
		this.delayTime = delayTime;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isAllowSwipe() {
		return allowSwipe;
	}

	public void setAllowSwipe(boolean allowSwipe) {
		this.allowSwipe = allowSwipe;
	}

	public boolean isReverseImageOrder() {
		return reverseImageOrder;
	}

	public void setReverseImageOrder(boolean reverseImageOrder) {
		this.reverseImageOrder = reverseImageOrder;
	}

	public boolean isAllowTap() {
		return allowTap;
	}

	public void setAllowTap(boolean allowTap) {
		this.allowTap = allowTap;
	}

	public String[] getImageNames() {
		return imageNames;
	}

	/**
	 * Stores the array itself, so later changes the caller makes to it show through the getter.
	 */
	public void setImageNames(String[] imageNames) {
		this.imageNames = imageNames;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * Stores the list itself, not a copy.
	 */
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
}
