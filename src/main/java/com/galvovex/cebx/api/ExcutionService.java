package com.galvovex.cebx.api;

import com.galvovex.cebx.internal.domain.journal.model.VocWord;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads a book folder into the engine and reads its vocabulary.
 */
public interface ExcutionService {

	/**
	 * Makes the book in this folder the current one. A folder without a readable Main.xml still
	 * loads, with a non-null page content type.
	 */
	void loadJournalData(File journalDataPath);

	/**
	 * @return the book's vocabulary, or null when it has none
	 */
	ArrayList<VocWord> getVocabularys(File journalDataPath);
}
