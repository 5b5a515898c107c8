/*
 * Imports a book whose third page holds two text frames: one takes keyboard input and one takes
 * handwriting. The test types into the first, draws a stroke on the second, then turns back a
 * page. It polls the education record store for user teacher1 until each frame's record and file
 * exist. Finally it opens a new reader on the same page and checks that the typed text and the
 * handwriting view are shown again. PluginBook builds the book, opens the reader and finds views.
 */
package com.galvovex.dps.view.plugins.textframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Text frames on a page, one typed in and one written by hand: what is put in them stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NewTextFrameViewTest {

	/**
	 * Builds one dict for a TEXT_FRAME plugin with a 300 by 200 box at the given left edge and top
	 * 100. With lefts 50 and 450, the two frames span x 50 to 350 and 450 to 750, so they sit side
	 * by side without overlapping.
	 */
	private static String frame(int id, String mode, int left) {
		return "<dict><key>Plugin_Type</key><string>TEXT_FRAME</string><key>ID</key><integer>" + id
				+ "</integer><key>Bound_Box</key><string>{{" + left + ", 100}, {300, 200}}</string>"
				+ "<key>Input_Mode</key><string>" + mode + "</string>"
				+ "<key>Input_Bg_Path</key><string>Media/picture.png</string></dict>";
	}

	private static NewTextFrameView frameView(ReaderLayout page, int index) {
		int found = 0;
		for (int i = 0; i < page.getChildCount(); i++) {
			// found counts only NewTextFrameView children, in child order. The post-increment
			// matches when exactly index frames have come before, so index 0 is the first frame
			// and other child views are skipped.
			if (page.getChildAt(i) instanceof NewTextFrameView && found++ == index) {
				return (NewTextFrameView) page.getChildAt(i);
			}
		}
		throw new AssertionError("no text frame " + index);
	}

	/** Waits for the frame's record, saved off the main thread, and its file. */
	private static EducationRecord saved(String bookId, String frameId, String file) {
		// Polls for up to ten seconds, every 20 ms, because the save runs off the main thread. A
		// result is accepted only when there is exactly one record for the frame and its file
		// already exists, so a record written before its file is not taken.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// A DAO is opened and closed on each round, so no connection is held across the sleep.
			EducationRecordDao dao = new EducationRecordDao(RuntimeEnvironment.getApplication());
			List<EducationRecord> records = dao.getEducationRecordByID("teacher1", bookId, frameId);
			dao.close();
			if (records != null && records.size() == 1 && new File(EducationRecordUtil.getFileName("teacher1",
					records.get(0).getId(), file)).isFile()) {
				return records.get(0);
			}
			PluginBook.sleep(20);
		}
		throw new AssertionError("frame " + frameId + " not saved");
	}

	@Test
	public void typedTextAndHandwritingAreSavedWhenThePageIsLeftAndShownWhenItOpensAgain() throws Exception {
		Map<String, byte[]> files = PluginBook.thirdPage(frame(304, "KEYBOARD", 50) + frame(305, "HANDWRITING", 450));
		File book = PluginBook.importBook(files);
		ReaderActivity reader = PluginBook.openReader(book, 2);
		NewTextFrameView keyboard = frameView(reader.getReaderLayout(), 0);
		NewTextFrameView handwriting = frameView(reader.getReaderLayout(), 1);

		keyboard.performClick();
		EditText text = PluginBook.find(keyboard, EditText.class);
		assertTrue(text.isFocused());
		text.setText("Good morning, class.");

		handwriting.performClick();
		// Runs the work posted by the switch to the second frame before its HandWriteView is
		// looked up.
		ShadowLooper.idleMainLooper();
		HandWriteView pen = PluginBook.find(handwriting, HandWriteView.class);
		long t = SystemClock.uptimeMillis();
		// Sends one stroke in the pen view's own coordinates, from (30, 40) through (120, 90) to
		// (200, 100), with event times 10 ms apart.
		pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 40, 0));
		pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
		pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));

		// to the page before: this one is left
		reader.mPageMenu.show();
		reader.mPageMenu.getPageBottomMenu().btprePage.performClick();
		// One second of looper time lets the page change finish. Leaving pager index 2 for index 1
		// is what the saves checked below depend on.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(1, reader.getCurrentPagerIndex());
		EducationRecord typed = saved(book.getName(), "304", "notetext.txt");
		// The keyboard frame's record is expected to carry type 6 and page 3, which is the 1-based
		// number of pager index 2.
		assertEquals(6, typed.getRecordType());
		assertEquals(3, typed.getPageNum());
		assertEquals("Good morning, class.", FileHandlerUtil.readFile(EducationRecordUtil.getFileName("teacher1",
				typed.getId(), "notetext.txt")));
		EducationRecord written = saved(book.getName(), "305", EducationRecordUtil.TRANSPARENT_IMG);
		assertEquals(EducationRecordUtil.HAND_WRITE_TYPE, written.getRecordType());

		reader.finish();
		// A new reader is opened rather than returning to the old one. This shows the frames are
		// filled from saved records, not from views still held in memory.
		ReaderActivity again = PluginBook.openReader(book, 2);
		assertEquals("Good morning, class.", PluginBook.find(frameView(again.getReaderLayout(), 0), EditText.class)
				.getText().toString());
		assertNotNull("the saved writing is on the frame before it is opened",
				PluginBook.find(frameView(again.getReaderLayout(), 1), HandWriteView.class));
	}
}
