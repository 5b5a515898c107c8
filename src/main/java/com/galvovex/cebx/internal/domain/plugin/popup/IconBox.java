/*
 * Holds one icon of an IconAnnotation: its Box, a separate width and height, normal and highlight
 * image paths, an action text and an action position index. It does not extend AbsPlugin, so it
 * has no type code, id or page of its own.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.Box;

/**
 * One icon of an icon annotation.
 */
public class IconBox {
	/**
	 * The Box has its own width and height, separate from the two fields below; this class does
	 * not keep them equal.
	 */
	private Box box;
	private int width;
	private int height;
	private String iconPath;
	private String hightlightIconPath;
	/**
	 * Kept as plain text; this class gives it no meaning.
	 */
	private String icoAction;
	/**
	 * Defaults to 0 until set.
	 */
	private int actionPosIndex;

	public Box getBox() {
		return box;
	}

	public void setBox(Box box) {
		this.box = box;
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

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getHightlightIconPath() {
		return hightlightIconPath;
	}

	public void setHightlightIconPath(String hightlightIconPath) {
		this.hightlightIconPath = hightlightIconPath;
	}

	public String getIcoAction() {
		return icoAction;
	}

	public void setIcoAction(String icoAction) {
		this.icoAction = icoAction;
	}

	public int getActionPosIndex() {
		return actionPosIndex;
	}

	public void setActionPosIndex(int actionPosIndex) {
		this.actionPosIndex = actionPosIndex;
	}
}
