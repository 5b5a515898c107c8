package com.galvovex.dps.db.entity.word;

/**
 * A glossary entry of a book, or the header row of one initial letter (isCategory) with the
 * number of words under it; a row of the t_glossary table.
 */
public class Word {
	private int id;
	private String value;
	private char category;
	private boolean isCategory;
	private int categoryNo;
	private boolean custom;
	private boolean allowDelete;
	private String bookID;
	private String userID;
	private String definitionURL;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The initial letter the word is listed under. */
	public char getCategory() {
		return category;
	}

	public void setCategory(char category) {
		this.category = category;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public int getCategoryNo() {
		return categoryNo;
	}

	public void setCategoryNo(int categoryNo) {
		this.categoryNo = categoryNo;
	}

	/** True for a word the user added. */
	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getDefinitionURL() {
		return definitionURL;
	}

	public void setDefinitionURL(String definitionURL) {
		this.definitionURL = definitionURL;
	}
}
