package com.galvovex.cebx.internal.domain.journal.model;

/**
 * One word of a book's vocabulary.
 */
public class VocWord {

	private String word;

	/** Letter group of the glossary. */
	private char category;

	/** file:// address of the word's definition page. */
	private String definitionUrl;

	public VocWord(String word, char category, String definitionUrl) {
		this.word = word;
		this.category = category;
		this.definitionUrl = definitionUrl;
	}

	public String getWord() {
		return word;
	}

	public char getCategory() {
		return category;
	}

	public String getDefinitionUrl() {
		return definitionUrl;
	}
}
