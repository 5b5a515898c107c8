/*
 * Runs two Robolectric tests on a landscape 1280×800 screen. The first taps the single book on
 * ShelfActivity's grid, checks that LoadingActivity is started with the book's path under
 * "FILEDATA", runs it, and checks that it starts OpenFlowActivity with the file name as "bookID"
 * and leaves the "data" preferences set, before counting three covers. The second starts from the
 * intent ReaderBook.opened returns, taps a cover and follows the started ReaderActivity to the
 * page it shows. LicensedClient.inFront is called with each activity's class before that activity
 * is built.
 */
package com.galvovex.dps.core.openflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.book.ShelfActivity;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.openflow.view.CoverFlowView;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Opening a book: a tap on the shelf, the loading screen, the cover flow of its pages, a page tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OpenFlowActivityTest {

	@Test
	public void bookTappedOnTheShelfLoadsAndShowsItsPages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File book = ReaderBook.onShelf();
		LicensedClient.inFront(app, ShelfActivity.class);
		ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		ReaderBook.idle();
		GridView grid = PluginBook.find(shelf.getWindow().getDecorView(), GridView.class);
		// The grid must hold exactly one item, so position 0 is that book.
		assertEquals(1, grid.getCount());
		// Position 0 with id 0; the started intent is then read back from ReaderBook.started.
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		Intent loading = ReaderBook.started(LoadingActivity.class);
		assertEquals(book.getPath(), loading.getStringExtra("FILEDATA"));
		LicensedClient.inFront(app, LoadingActivity.class);
		Robolectric.buildActivity(LoadingActivity.class, loading).setup();
		ReaderBook.idle();
		Intent openFlow = ReaderBook.started(OpenFlowActivity.class);
		assertEquals(book.getName(), openFlow.getStringExtra("bookID"));
		// These preferences are checked after LoadingActivity has run and before OpenFlowActivity
		// is built.
		assertEquals("plugins", app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("book_name", null));
		assertTrue(app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("glossary_has_load", false));

		LicensedClient.inFront(app, OpenFlowActivity.class);
		OpenFlowActivity flow = Robolectric.buildActivity(OpenFlowActivity.class, openFlow).setup().get();
		CoverFlowView cover = PluginBook.find(flow.getWindow().getDecorView(), CoverFlowView.class);
		// The cover flow must show exactly three pages.
		assertEquals(3, cover.getCount());
	}

	@Test
	public void pageTappedInTheCoverFlowOpensTheReaderThere() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent openFlow = ReaderBook.opened();
		LicensedClient.inFront(app, OpenFlowActivity.class);
		OpenFlowActivity flow = Robolectric.buildActivity(OpenFlowActivity.class, openFlow).setup().get();
		CoverFlowView cover = PluginBook.find(flow.getWindow().getDecorView(), CoverFlowView.class);
		// Tapping position 2, id 2, must finish the cover flow and start the reader.
		cover.performItemClick(cover.getChildAt(0), 2, 2);
		assertTrue(flow.isFinishing());

		Intent reader = ReaderBook.started(ReaderActivity.class);
		// The tapped position arrives unchanged as "pagerIndex" 2, with -1 as the value if the
		// extra is missing.
		assertEquals(2, reader.getIntExtra("pagerIndex", -1));
		assertEquals(openFlow.getStringExtra("bookID"), reader.getStringExtra("bookID"));
		LicensedClient.inFront(app, ReaderActivity.class);
		ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, reader).setup().get();
		ReaderBook.shown(activity, 2);
		// getPageIndex and the page's getIndex both report 3, one more than the pagerIndex of 2
		// passed in.
		assertEquals(3, activity.getPageIndex());
		assertEquals(3, activity.getReaderLayout().getPage().getIndex());
		assertTrue(activity.getReaderLayout().getBackground() != null);
	}
}
