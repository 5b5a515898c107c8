/*
 * Shows a book's glossary, read once in onCreate from GlossarySQLiteDatabase for the book and user
 * saved in the "data" preferences. The word list and the search list take turns in one place:
 * typing swaps the word list for the matching words, and clearing the text swaps it back. Choosing
 * a word in either list loads its definition URL into the WebView, or its own text as HTML when it
 * has no URL.
 */
package com.galvovex.dps.view.glossary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.db.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.entity.word.Word;
import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The glossary of the open book (pref "bookID"): its words under their letters, the words that
 * begin with what is typed in the search field, and the definition page of the word chosen.
 */
public class GlossaryActivity extends AbsActivity {

	/** The book's words, each letter's group headed by an entry for the letter. */
	private List<Word> mWords = new ArrayList<Word>();

	/** The words that begin with the search text. */
	private List<Word> mFoundWords = new ArrayList<Word>();

	private ListView mWordList;

	private ListView mSearchList;

	private ArrayAdapter<String> mSearchAdapter;

	private WebView mDefinition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glossary);
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		GlossarySQLiteDatabase db = new GlossarySQLiteDatabase(this);
		mWords = db.getWordsByBookNameAndUser(sp.getString("bookID", ""), sp.getString("user_id", ""));
		// The words are kept in mWords, so the database is closed as soon as they are read.
		db.close();

		findViewById(R.id.img_glossary_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDefinition = (WebView) findViewById(R.id.webview_word);

		mWordList = (ListView) findViewById(R.id.listview_glossary);
		mWordList.setAdapter(new WordAdapter());
		mWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index mWords directly because the adapter shows one row per entry;
				// heading rows are disabled, so only words are clicked.
				showDefinition(mWords.get(position));
			}
		});

		mSearchList = (ListView) findViewById(R.id.listview_search_words);
		mSearchAdapter = new ArrayAdapter<String>(this, R.layout.listview_item_search_word,
				R.id.txt_search_word);
		mSearchList.setAdapter(mSearchAdapter);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mFoundWords and the search adapter are filled in the same order, so one position
				// indexes both.
				Word word = mFoundWords.get(position);
				// Scrolls the hidden word list to the chosen word, so it is in view once the
				// search is cleared.
				mWordList.setSelection(mWords.indexOf(word));
				showDefinition(word);
			}
		});

		final EditText search = (EditText) findViewById(R.id.edt_search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes text of only spaces count as empty and bring the word list back.
				showFoundWords(s.toString().trim());
			}
		});

		// At start the first entry that is not a letter heading is shown; with no words, nothing
		// loads.
		for (Word word : mWords) {
			if (!word.isCategory()) {
				showDefinition(word);
				break;
			}
		}
	}

	/**
	 * Lists the words that begin with the text, ignoring case, in place of the words by letter;
	 * no text brings those back.
	 */
	private void showFoundWords(String text) {
		mFoundWords.clear();
		// Both are cleared together so their positions stay aligned.
		mSearchAdapter.clear();
		if (text.length() == 0) {
			mSearchList.setVisibility(View.GONE);
			mWordList.setVisibility(View.VISIBLE);
			return;
		}
		// Locale.ROOT keeps lowercasing the same on every device, whatever its language.
		String prefix = text.toLowerCase(Locale.ROOT);
		for (Word word : mWords) {
			// Letter headings are skipped, so they never match a search.
			if (!word.isCategory() && word.getValue().toLowerCase(Locale.ROOT).startsWith(prefix)) {
				mFoundWords.add(word);
				mSearchAdapter.add(word.getValue());
			}
		}
		mWordList.setVisibility(View.GONE);
		mSearchList.setVisibility(View.VISIBLE);
	}

	private void showDefinition(Word word) {
		if (word.getDefinitionURL() != null) {
			mDefinition.loadUrl(word.getDefinitionURL());
		} else {
			// With no URL the word's own text is rendered as the page, with a null base URL.
			mDefinition.loadDataWithBaseURL(null, word.getValue(), "text/html", "utf-8", null);
		}
	}

	/**
	 * Letters as headings, words as rows.
	 */
	private class WordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWords.size();
		}

		@Override
		public Object getItem(int position) {
			return mWords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make the list recycle headings only into heading rows and words only
			// into word rows, which is why getView can reuse convertView without checking its
			// layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is a letter heading and type 1 a word.
			return mWords.get(position).isCategory() ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return !mWords.get(position).isCategory();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Word word = mWords.get(position);
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) LayoutInflater.from(GlossaryActivity.this).inflate(
						word.isCategory() ? R.layout.glossary_listview_item_letter
								: R.layout.glossary_listview_item_word, parent, false);
			}
			// A heading shows its category character and a word its value.
			view.setText(word.isCategory() ? String.valueOf(word.getCategory()) : word.getValue());
			return view;
		}
	}
}
