package com.galvovex.cebx.internal.domain.journal.model;

/**
 * One search hit: in a contents title or in a page's text.
 */
public class Search {

	public static final String TYPE_TITLE = "TITLE";
	public static final String TYPE_TEXT = "TEXT";

	/** 1-based page. */
	private int pageNum;

	private String type;

	/** The title, or the page text around the hit. */
	private String text;

	public Search(int pageNum, String type, String text) {
		this.pageNum = pageNum;
		this.type = type;
		this.text = text;
	}

	public int getPageNum() {
		return pageNum;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
