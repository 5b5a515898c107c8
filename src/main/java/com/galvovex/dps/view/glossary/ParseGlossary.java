package com.galvovex.dps.view.glossary;

import android.content.Context;

import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.dps.db.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.entity.word.Word;

import java.util.ArrayList;

/**
 * Stores a book's vocabulary in the glossary table, as the book's own words (user "0", not custom,
 * not to be deleted).
 */
public class ParseGlossary {

	private Context mContext;

	public ParseGlossary(Context context) {
		mContext = context;
	}

	public void saveWords(ArrayList<VocWord> vocWords, String bookId) {
		GlossarySQLiteDatabase glossarySQLiteDatabase = new GlossarySQLiteDatabase(mContext);
		for (VocWord vocWord : vocWords) {
			Word word = new Word();
			word.setValue(vocWord.getWord());
			word.setCategory(vocWord.getCategory());
			word.setDefinitionURL(vocWord.getDefinitionUrl());
			word.setBookID(bookId);
			word.setUserID("0");
			word.setCustom(false);
			word.setAllowDelete(false);
			glossarySQLiteDatabase.insertWord(word);
		}
		glossarySQLiteDatabase.close();
	}
}
