package com.galvovex.cebx.internal.domain.plugin;

import java.util.ArrayList;
import java.util.Map;

/**
 * What every page plugin has: its id, type code, box, logo and page.
 */
public abstract class AbsPlugin {

	private final int type;
	private int id;
	private Box boundBox;
	private String logoLoc;
	private String logoPos;
	/** 1-based page the plugin is on. */
	private int pageIndex;
	/** The plugin's Animations entries as read. */
	private ArrayList<Map<String, Object>> animations;

	public AbsPlugin(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Box getBoundBox() {
		return boundBox;
	}

	public void setBoundBox(Box boundBox) {
		this.boundBox = boundBox;
	}

	/**
	 * @return the logo image path, or null without a logo
	 */
	public String getLogoLoc() {
		return logoLoc;
	}

	public void setLogoLoc(String logoLoc) {
		this.logoLoc = logoLoc;
	}

	/**
	 * @return "CENTER", "LEFT_UPPER", "LEFT_DOWN", "RIGHT_UPPER" or "RIGHT_DOWN"
	 */
	public String getLogoPos() {
		return logoPos;
	}

	public void setLogoPos(String logoPos) {
		this.logoPos = logoPos;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public ArrayList<Map<String, Object>> getAnimations() {
		return animations;
	}

	public void setAnimations(ArrayList<Map<String, Object>> animations) {
		this.animations = animations;
	}
}
