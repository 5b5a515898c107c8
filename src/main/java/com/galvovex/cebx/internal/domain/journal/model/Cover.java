package com.galvovex.cebx.internal.domain.journal.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cover flow data of a book in one orientation: its page images, its channels (one per
 * contents entry, numbered from 0 in contents order) and its contents.
 */
public class Cover {

	/** Page image paths, by 0-based page. */
	private ArrayList<String> imagepaths = new ArrayList<String>();

	private int pageNumber;

	/** Channel names, in channel bar order. */
	private ArrayList<String> navigationText = new ArrayList<String>();

	/** Channel name to channel number. */
	private HashMap<String, Integer> navPageNumMap = new HashMap<String, Integer>();

	/** "KEY_" + channel number to the 0-based page where the channel begins. */
	private HashMap<String, Integer> imagePageNumMap = new HashMap<String, Integer>();

	/** 1-based page to the name of the channel it belongs to. */
	private HashMap<Integer, String> pageNavNumMap = new HashMap<Integer, String>();

	/** "PAGE_" + channel number to the channel's index in the channel bar, as text. */
	private HashMap<String, String> navPageNumItemMap = new HashMap<String, String>();

	/** Contents: titles, absolute title image paths and 1-based pages, parallel lists. */
	private ArrayList<String> titleNames = new ArrayList<String>();
	private ArrayList<String> titleImages = new ArrayList<String>();
	private ArrayList<Integer> titlePageNum = new ArrayList<Integer>();

	public ArrayList<String> getImagepaths() {
		return imagepaths;
	}

	public void setImagepaths(ArrayList<String> imagepaths) {
		this.imagepaths = imagepaths;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public ArrayList<String> getNavigationText() {
		return navigationText;
	}

	public void setNavigationText(ArrayList<String> navigationText) {
		this.navigationText = navigationText;
	}

	public HashMap<String, Integer> getNavPageNumMap() {
		return navPageNumMap;
	}

	public void setNavPageNumMap(HashMap<String, Integer> navPageNumMap) {
		this.navPageNumMap = navPageNumMap;
	}

	public HashMap<String, Integer> getImagePageNumMap() {
		return imagePageNumMap;
	}

	public void setImagePageNumMap(HashMap<String, Integer> imagePageNumMap) {
		this.imagePageNumMap = imagePageNumMap;
	}

	public HashMap<Integer, String> getPageNavNumMap() {
		return pageNavNumMap;
	}

	public void setPageNavNumMap(HashMap<Integer, String> pageNavNumMap) {
		this.pageNavNumMap = pageNavNumMap;
	}

	public HashMap<String, String> getNavPageNumItemMap() {
		return navPageNumItemMap;
	}

	public void setNavPageNumItemMap(HashMap<String, String> navPageNumItemMap) {
		this.navPageNumItemMap = navPageNumItemMap;
	}

	public ArrayList<String> getTitleNames() {
		return titleNames;
	}

	public void setTitleNames(ArrayList<String> titleNames) {
		this.titleNames = titleNames;
	}

	public ArrayList<String> getTitleImages() {
		return titleImages;
	}

	public void setTitleImages(ArrayList<String> titleImages) {
		this.titleImages = titleImages;
	}

	public ArrayList<Integer> getTitlePageNum() {
		return titlePageNum;
	}

	public void setTitlePageNum(ArrayList<Integer> titlePageNum) {
		this.titlePageNum = titlePageNum;
	}
}
