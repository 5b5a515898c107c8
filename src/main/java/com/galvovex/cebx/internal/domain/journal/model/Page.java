package com.galvovex.cebx.internal.domain.journal.model;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * An opened page in one orientation: its image and its plugins, whose boxes are in render
 * pixels.
 */
public class Page {

	/** 1-based. */
	private final int index;

	private String imagePath;

	private final ArrayList<AbsPlugin> plugins = new ArrayList<AbsPlugin>();

	public Page(int index) {
		this.index = index;
	}

	/**
	 * @return the 1-based page number
	 */
	public int getIndex() {
		return index;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ArrayList<AbsPlugin> getPlugins() {
		return plugins;
	}
}
