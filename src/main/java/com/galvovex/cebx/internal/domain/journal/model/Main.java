package com.galvovex.cebx.internal.domain.journal.model;

import java.util.ArrayList;

/**
 * A book's entry description, read from its Main.xml.
 */
public class Main {

	/** Page content type of a book whose Main.xml is missing or unreadable. */
	public static final String CONTENT_TYPE_UNREADABLE = "UNREADABLE";

	private int pageDirection;
	private String dataPakagePath;
	private String journalDataPath;
	private int[] verticalViewSize;
	private int[] horizontalViewSize;
	private int pagesLayout;
	private String magGUID;
	private String docBaseLoc;
	private String pageCotentType;
	/** Per page, 0-based: the portrait and landscape page images and the page data file. */
	private ArrayList<String> verticalImages = new ArrayList<String>();
	private ArrayList<String> horizontalImages = new ArrayList<String>();
	private ArrayList<String> pageDatas = new ArrayList<String>();

	/**
	 * @return 0 portrait, 1 landscape, 2 both
	 */
	public int getPageDirection() {
		return pageDirection;
	}

	public void setPageDirection(int pageDirection) {
		this.pageDirection = pageDirection;
	}

	public String getDataPakagePath() {
		return dataPakagePath;
	}

	public void setDataPakagePath(String dataPakagePath) {
		this.dataPakagePath = dataPakagePath;
	}

	/**
	 * @return the book folder, base of every relative path in the book
	 */
	public String getJournalDataPath() {
		return journalDataPath;
	}

	public void setJournalDataPath(String journalDataPath) {
		this.journalDataPath = journalDataPath;
	}

	public int[] getVerticalViewSize() {
		return verticalViewSize;
	}

	public void setVerticalViewSize(int[] verticalViewSize) {
		this.verticalViewSize = verticalViewSize;
	}

	public int[] getHorizontalViewSize() {
		return horizontalViewSize;
	}

	public void setHorizontalViewSize(int[] horizontalViewSize) {
		this.horizontalViewSize = horizontalViewSize;
	}

	public int getPagesLayout() {
		return pagesLayout;
	}

	public void setPagesLayout(int pagesLayout) {
		this.pagesLayout = pagesLayout;
	}

	public String getMagGUID() {
		return magGUID;
	}

	public void setMagGUID(String magGUID) {
		this.magGUID = magGUID;
	}

	public String getDocBaseLoc() {
		return docBaseLoc;
	}

	public void setDocBaseLoc(String docBaseLoc) {
		this.docBaseLoc = docBaseLoc;
	}

	/**
	 * @return null for a textbook of image pages; anything else is refused by the shelf
	 */
	public String getPageCotentType() {
		return pageCotentType;
	}

	public void setPageCotentType(String pageCotentType) {
		this.pageCotentType = pageCotentType;
	}

	public ArrayList<String> getPageImages(boolean isVertical) {
		return isVertical ? verticalImages : horizontalImages;
	}

	/**
	 * @return the absolute paths of the page data files, null for a page without one
	 */
	public ArrayList<String> getPageDatas() {
		return pageDatas;
	}
}
