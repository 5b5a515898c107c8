package com.galvovex.cebx.internal.domain.journal.model;

import java.util.ArrayList;

/**
 * A book's document base: its contents and where their title images are.
 */
public class DocBase {

	private ArrayList<StructInfo> structInfos = new ArrayList<StructInfo>();

	private String titleImgBaseLoc;

	public ArrayList<StructInfo> getStructInfos() {
		return structInfos;
	}

	/**
	 * @return the title image folder, relative to the DocBase folder
	 */
	public String getTitleImgBaseLoc() {
		return titleImgBaseLoc;
	}

	public void setTitleImgBaseLoc(String titleImgBaseLoc) {
		this.titleImgBaseLoc = titleImgBaseLoc;
	}
}
