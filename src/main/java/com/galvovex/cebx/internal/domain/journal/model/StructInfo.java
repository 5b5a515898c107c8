package com.galvovex.cebx.internal.domain.journal.model;

/**
 * One entry of a book's contents; each entry is also a channel of the cover flow's channel bar.
 */
public class StructInfo {

	private String title;

	/** File name in the title image folder. */
	private String titleImage;

	/** 1-based page where the entry begins. */
	private int pageNum;

	public StructInfo(String title, String titleImage, int pageNum) {
		this.title = title;
		this.titleImage = titleImage;
		this.pageNum = pageNum;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public int getPageNum() {
		return pageNum;
	}
}
