/*
 * Opens the glossary from a reader's page menu and checks which word-definition page its WebView
 * loads. ReaderBook supplies the reader and the intent the glossary button started, and the
 * glossary is then built from that intent. Words are picked both from the letter-grouped list and
 * from the search results.
 */
package com.galvovex.dps.view.glossary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The book's glossary, opened from the reader's top menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GlossaryActivityTest {

	@Test
	public void wordsByLetterAndBySearchShowTheirDefinitions() throws Exception {
		ReaderActivity reader = ReaderBook.reader(0);
		// The book's files sit in a folder named by its id under the downloads path; definitions
		// are HTML pages in its Vocabulary folder.
		File book = new File(com.galvovex.dps.utils.Constant.DOWNLOADSPATH, reader.getBookID());
		reader.mPageMenu.show();
		View button = reader.mPageMenu.getPageTopMenu().findViewById(R.id.btn_glossary);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = ReaderBook.started(GlossaryActivity.class);
		Application app = RuntimeEnvironment.getApplication();
		LicensedClient.inFront(app, GlossaryActivity.class);
		GlossaryActivity glossary = Robolectric.buildActivity(GlossaryActivity.class, intent).setup().get();

		WebView definition = (WebView) glossary.findViewById(R.id.webview_word);
		// On opening, the first word's definition is loaded.
		assertEquals("file://" + new File(book, "Vocabulary/apple.html"), shadowOf(definition).getLastLoadedUrl());
		ListView words = (ListView) glossary.findViewById(R.id.listview_glossary);
		// The list holds six rows with letter headings among them, as row 0 shows; row 3 is a
		// word.
		assertEquals(6, words.getCount());
		assertEquals("A", ((TextView) words.getChildAt(0)).getText().toString());
		assertEquals("blue", ((TextView) words.getChildAt(3)).getText().toString());
		words.performItemClick(words.getChildAt(3), 3, 3);
		assertEquals("file://" + new File(book, "Vocabulary/blue.html"), shadowOf(definition).getLastLoadedUrl());

		((EditText) glossary.findViewById(R.id.edt_search)).setText("MO");
		// Typing a search hides the main list; the results list is filled only after
		// ReaderBook.idle() runs pending work.
		ListView found = (ListView) glossary.findViewById(R.id.listview_search_words);
		assertEquals(View.GONE, words.getVisibility());
		ReaderBook.idle();
		// The upper-case query still finds the lower-case word, so matching ignores case.
		assertEquals(1, found.getCount());
		assertEquals("morning", ((TextView) found.getChildAt(0).findViewById(R.id.txt_search_word)).getText()
				.toString());
		found.performItemClick(found.getChildAt(0), 0, 0);
		// Picking the search result loads that word's definition.
		assertEquals("file://" + new File(book, "Vocabulary/morning.html"), shadowOf(definition).getLastLoadedUrl());
	}
}
