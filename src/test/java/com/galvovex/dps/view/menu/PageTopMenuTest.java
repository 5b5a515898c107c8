/*
 * Exercises the reader's top page menu, with each test opening a reader on a given page and
 * driving one tool. The contents, bookmark, preview and search tools each end by checking the page
 * the reader turns to. The last test runs a portrait copy of the sample book on a portrait screen.
 * It checks that every button on the top bar and on the annotation toolbar is whole, on screen and
 * clear of the others. It also checks that the buttons answer a tap at their centre. The reader
 * field is set at the start of each test, and the click, tap and wholeAndApart helpers all act on
 * it.
 */
package com.galvovex.dps.view.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.business.MarkSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.annotation.AnnotationView;
import com.galvovex.dps.view.menu.preview.BrowseActivity;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's top menu: contents, bookmarks, page preview and search; upright, its tools and the
 * annotation toolbar's within a finger's reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PageTopMenuTest {

	private ReaderActivity reader;

	/**
	 * Shows the page menu before each click, so a button can be clicked even after an earlier step
	 * closed the menu; ReaderBook.idle then runs before the caller checks anything.
	 */
	private void click(int id) {
		reader.mPageMenu.show();
		reader.mPageMenu.getPageTopMenu().findViewById(id).performClick();
		ReaderBook.idle();
	}

	/** A finger's tap at the view's centre. */
	private void tap(View view) {
		// The centre is taken in floats, so a button 75 wide is tapped at 37.5 rather than at 37.
		ReaderBook.tap(reader, view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** Each of the bar's buttons lies whole (not squeezed) on the screen and over none of the others. */
	private void wholeAndApart(View bar, int buttons) {
		// Button rectangles are built in window coordinates from getLocationInWindow, so the
		// screen rectangle starts at 0,0 with the decor view's size.
		View window = reader.getWindow().getDecorView();
		Rect screen = new Rect(0, 0, window.getWidth(), window.getHeight());
		List<Rect> placed = new ArrayList<Rect>();
		for (View button : bar.getTouchables()) {
			int[] at = new int[2];
			button.getLocationInWindow(at);
			Rect r = new Rect(at[0], at[1], at[0] + button.getWidth(), at[1] + button.getHeight());
			// Every touchable under the bar is cast to TextView; the label and rectangle name the
			// failing button in the assertion message.
			String name = ((TextView) button).getText() + " " + r;
			// A width below the button's minimum width counts as squeezed, and screen.contains
			// requires all four edges on screen.
			assertTrue(name, button.getWidth() >= button.getMinimumWidth() && screen.contains(r));
			// Each button is checked only against those placed before it, so every pair is
			// compared once. Rect.intersects counts only overlap of positive area, so buttons
			// sharing an edge pass.
			for (Rect other : placed) {
				assertFalse(name + " over " + other, Rect.intersects(r, other));
			}
			placed.add(r);
		}
		// The count ties the check to the expected buttons, for example 12 on the top bar; a
		// missing or extra touchable fails here.
		assertEquals(buttons, placed.size());
	}

	/**
	 * Read fresh on each call, so after a new click it returns the popup that click opened, not an
	 * earlier one.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aContentsEntryTurnsToItsPage() throws Exception {
		reader = ReaderBook.reader(0);
		click(R.id.slidbar);
		Dialog contents = ShadowDialog.getLatestDialog();
		ListView list = PluginBook.find(contents.getWindow().getDecorView(), ListView.class);
		// The sample book's contents have two entries, and row 1 is the second unit.
		assertEquals(2, list.getCount());
		View unit2 = list.getChildAt(1);
		assertEquals("Unit 2 Colours", ((TextView) unit2.findViewById(R.id.tv)).getText().toString());
		assertNotNull(((ImageView) unit2.findViewById(R.id.im)).getDrawable());
		list.performItemClick(unit2, 1, 1);
		assertFalse(contents.isShowing());
		// Pager index 2 shows as page index 3, so getPageIndex counts one above the pager index.
		ReaderBook.shown(reader, 2);
		assertEquals(3, reader.getPageIndex());
	}

	@Test
	public void aBookmarkIsAddedListedFollowedAndRemoved() throws Exception {
		// The reader opens at pager index 1, and the bookmark is stored under page number 2.
		reader = ReaderBook.reader(1);
		click(R.id.mark);
		View marks = popup().getContentView();
		marks.findViewById(R.id.addmark).performClick();
		String book = reader.getBookID();
		assertTrue(new MarkSQLiteDatabase(reader).hasPageMark(ReaderBook.USER, book, 2));
		// The new bookmark's tag view is expected as the last child added to the reader layout; it
		// is kept to check its removal at the end.
		View marker = reader.getReaderLayout().getChildAt(reader.getReaderLayout().getChildCount() - 1);
		assertEquals(R.drawable.mark_tag, shadowOf(((ImageView) marker).getDrawable()).getCreatedFromResId());
		popup().dismiss();

		// Moving to the next page first shows that the listed bookmark turns back to pager index 1
		// from another page.
		reader.mPageMenu.getPageBottomMenu().btnextPage.performClick();
		ReaderBook.shown(reader, 2);
		click(R.id.mark);
		ListView list = (ListView) popup().getContentView().findViewById(R.id.marklist);
		ReaderBook.idle();
		assertEquals(1, list.getCount());
		TextView row = (TextView) list.getChildAt(0);
		assertEquals("第2页", row.getText().toString());
		row.performClick();
		ReaderBook.shown(reader, 1);
		popup().dismiss();

		// The reader is back on the marked page, so the same add button now removes the mark: the
		// row is deleted and the tag view loses its parent.
		click(R.id.mark);
		popup().getContentView().findViewById(R.id.addmark).performClick();
		assertFalse(new MarkSQLiteDatabase(reader).hasPageMark(ReaderBook.USER, book, 2));
		assertNull(marker.getParent());
	}

	@Test
	public void thePreviewRestartsTheReaderAtThePagePicked() throws Exception {
		reader = ReaderBook.reader(1);
		click(R.id.browseview);
		// The preview replaces the reader: the reader finishes and the browse activity starts with
		// the current pager index.
		assertTrue(reader.isFinishing());
		Intent intent = ReaderBook.started(BrowseActivity.class);
		assertEquals(1, intent.getIntExtra("indexPage", -1));
		Application app = RuntimeEnvironment.getApplication();
		LicensedClient.inFront(app, BrowseActivity.class);
		BrowseActivity preview = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
		// The counter reads 2/3 for pager index 1 of three pages, one-based like the page index.
		assertEquals("2/3", ((TextView) preview.findViewById(R.id.pageproportion_browseview)).getText().toString());
		assertEquals("Unit 1 Hello", ((TextView) preview.findViewById(R.id.channelname_browseview)).getText()
				.toString());
		Gallery pages = (Gallery) preview.findViewById(R.id.gallery);
		assertEquals(3, pages.getCount());
		// Picking item 2 finishes the preview and starts a new reader, which is built from the
		// started intent below.
		pages.performItemClick(pages.getSelectedView(), 2, 2);
		assertTrue(preview.isFinishing());

		intent = ReaderBook.started(ReaderActivity.class);
		LicensedClient.inFront(app, ReaderActivity.class);
		reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		ReaderBook.shown(reader, 2);
		assertEquals(3, reader.getPageIndex());
	}

	@Test
	public void aSearchHitTurnsToItsPage() throws Exception {
		reader = ReaderBook.reader(0);
		// A word with no hits comes first, and the test waits for the nothing-found toast before
		// searching again in the same field.
		click(R.id.search);
		View search = popup().getContentView();
		EditText word = (EditText) search.findViewById(R.id.edit_search);
		word.setText("zebra");
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ReaderBook.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "没有找到".equals(ShadowToast.getTextOfLatestToast()); // nothing found
			}
		});
		word.setText("colours");
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The hit list fills asynchronously, so the test waits until it is no longer empty before
		// counting.
		final ListView hits = (ListView) search.findViewById(R.id.list);
		ReaderBook.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hits.getCount() > 0;
			}
		});
		assertEquals(2, hits.getCount());
		View text = hits.getChildAt(1);
		// The second hit's label names page 3, and clicking it closes the popup and shows pager
		// index 2.
		assertEquals("第3页", ((TextView) text.findViewById(R.id.page_number)).getText().toString());
		hits.performItemClick(text, 1, 1);
		assertFalse(popup().isShowing());
		ReaderBook.shown(reader, 2);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
	public void uprightEveryToolOfBothBarsIsWholeApartAndReachedByAFinger() throws Exception {
		// Only the value after the Page_Direction key in Main.xml changes. If the sample file's
		// text differs, the replace does nothing and the orientation check fails.
		Map<String, byte[]> upright = new HashMap<String, byte[]>(); // the sample book as a portrait book
		upright.put("Main.xml", new String(PluginBook.sampleFile("Main.xml"), "UTF-8").replace(
				"Page_Direction</key><integer>2", "Page_Direction</key><integer>0").getBytes("UTF-8"));
		File book = PluginBook.importBook(upright);
		Application app = RuntimeEnvironment.getApplication();
		// The book is opened through PluginBook.openReader after ReaderBook.USER logs in, so both
		// settings below are written before the reader starts.
		LicensedClient.logIn(app, "127.0.0.1:9", ReaderBook.USER, 1);
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("glossary_has_load", true).commit();
		reader = PluginBook.openReader(book, 0);
		// The changed direction value shows in the reader asking for sensor portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, reader.getRequestedOrientation());
		reader.mPageMenu.show();
		View top = reader.mPageMenu.getPageTopMenu();
		wholeAndApart(top, 12);
		// Unlike click(), ReaderBook.tap aims at the button's centre, so the tool must answer a
		// tap where it is drawn.
		tap(top.findViewById(R.id.education_record));
		Dialog records = ShadowDialog.getLatestDialog();
		assertTrue(records.isShowing());
		assertNotNull(records.findViewById(R.id.educationrecord_listView));
		records.dismiss();
		tap(top.findViewById(R.id.search));
		assertTrue(popup().isShowing());
		assertNotNull(popup().getContentView().findViewById(R.id.edit_search));
		popup().dismiss();

		tap(reader.mPageMenu.getPageBottomMenu().btnAnnotation);
		View window = reader.getWindow().getDecorView();
		// The annotation view's parent holds the toolbar's buttons, 11 of them.
		wholeAndApart((View) PluginBook.find(window, AnnotationView.class).getParent(), 11);
		// The three events share downTime t and form one gesture, from 300,400 down to 320,700,
		// with event times 50 ms apart.
		long t = SystemClock.uptimeMillis(); // a stroke over the page
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 320, 700, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 320, 700, 0));
		View save = reader.findViewById(R.id.saveAndQuiteBtn);
		tap(save);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Saving shows the success toast and hides the save button.
		assertFalse(save.isShown());

		// The menu is shown again before the return button is tapped.
		reader.mPageMenu.show();
		tap(top.findViewById(R.id.return_page));
		assertTrue(reader.isFinishing());
		// After the return button finishes the reader, the cover-flow activity's intent is taken
		// from ReaderBook.
		ReaderBook.started(OpenFlowActivity.class);
	}
}
