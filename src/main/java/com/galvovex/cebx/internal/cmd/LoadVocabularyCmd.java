package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads a book's vocabulary, Vocabulary.xml in the book folder: Words, each with Word,
 * Definition_Loc (the definition page) and Category (the glossary letter; by default the word's
 * first letter). Throws when the book has none.
 */
public class LoadVocabularyCmd implements Command<ArrayList<VocWord>> {

	private static final long serialVersionUID = -5520958360939862012L;

	private final File journalDataPath;

	public LoadVocabularyCmd(File journalDataPath) {
		this.journalDataPath = journalDataPath;
	}

	@Override
	public ArrayList<VocWord> execute(Environment environment) throws Exception {
		String folder = journalDataPath.getAbsolutePath();
		Map<String, Object> plist = TypeConverter.parsePlist(new File(folder, "Vocabulary.xml"));
		ArrayList<VocWord> words = new ArrayList<VocWord>();
		for (Map<String, Object> entry : TypeConverter.parseArrayList(plist.get("Words"))) {
			String word = TypeConverter.parseString(entry.get("Word"));
			String category = TypeConverter.parseString(entry.get("Category"), word);
			String definition = TypeConverter.parseFilePath(entry.get("Definition_Loc"), folder);
			words.add(new VocWord(word, Character.toUpperCase(category.charAt(0)),
					definition == null ? null : "file://" + definition));
		}
		return words;
	}
}
