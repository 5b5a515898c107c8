/*
 * Holds one popped-up object: a type text, a tap flag, a view type number, the object's path, a
 * lyrics path and the Box it fills. It sits at the bottom of IconAnnotation, MultiStatusInfo,
 * PopupObjects, PopupItems.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.Box;

/**
 * One popped-up object.
 */
public class PopupItems {
	/**
	 * Plain text; this class gives it no meaning.
	 */
	private String objectType;
	/** from Allow_Tap: tapping plays the lyrics audio */
	private boolean allowType;
	/**
	 * An int whose values this class does not restrict.
	 */
	private int viewType;
	/**
	 * Stored as given; nothing here checks that the file exists.
	 */
	private String lyricsPath;
	private String objectPath;
	/**
	 * A Box of its own, separate from the bound box of the plugin that owns it.
	 */
	private Box objectBox;

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public boolean isAllowType() {
		return allowType;
	}

	public void setAllowType(boolean allowType) {
		this.allowType = allowType;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public String getLyricsPath() {
		return lyricsPath;
	}

	public void setLyricsPath(String lyricsPath) {
		this.lyricsPath = lyricsPath;
	}

	public String getObjectPath() {
		return objectPath;
	}

	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}

	public Box getObjectBox() {
		return objectBox;
	}

	public void setObjectBox(Box objectBox) {
		this.objectBox = objectBox;
	}
}
