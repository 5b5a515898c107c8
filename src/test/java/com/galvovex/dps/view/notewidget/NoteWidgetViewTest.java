/*
 * Tests the reader's sticky note. The bottom menu's note button opens an editor on the page, and a
 * tap on the page off the note closes it. The note then becomes an icon, and the tests read it
 * back as an education record. One test reopens and edits the note, and the others drag the icon
 * and rebuild the reader from its own intent. Those tests check that the icon's left and top
 * survive an edit and a restart. A note whose position comes from its stored meta is dragged the
 * same way.
 */
package com.galvovex.dps.view.notewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.plugins.PluginBook;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sticky note on a reader page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NoteWidgetViewTest {

	@Test
	public void aNoteIsSavedShownAsAnIconAndReopenedToEdit() throws Exception {
		ReaderActivity reader = ReaderBook.reader(0);
		ReaderLayout page = reader.getReaderLayout();
		reader.mPageMenu.show();
		reader.mPageMenu.getPageBottomMenu().findViewById(R.id.btn_note).performClick();
		NoteWidgetView editor = PluginBook.find(page, NoteWidgetView.class);
		((EditText) editor.findViewById(R.id.edt_note_content)).setText("记得复习");
		// A tap 100 from the page's right edge and halfway down lands off the note, which closes
		// the editor and saves what was typed.
		ReaderBook.tap(reader, page, page.getWidth() - 100, page.getHeight() / 2); // on the page, off the note
		assertNull(PluginBook.find(page, NoteWidgetView.class));
		// The lookup key names the note record on page number 1, which is pager index 0.
		EducationRecord key = new EducationRecord();
		key.setUserId(ReaderBook.USER);
		key.setBookId(reader.getBookID());
		key.setPageNum(1);
		key.setRecordType(EducationRecordUtil.NOTE_WIDGET_TYPE);
		List<EducationRecord> notes = EducationRecordManager.getEducationRecordInPage(reader, key);
		assertEquals(1, notes.size());
		NoteWidgetElementView icon = PluginBook.find(page, NoteWidgetElementView.class);
		assertNotNull(icon);

		// The tap at 2,2 falls inside the icon's top-left corner and reopens the editor with the
		// saved text.
		ReaderBook.tap(reader, icon, 2, 2);
		editor = PluginBook.find(page, NoteWidgetView.class);
		EditText text = (EditText) editor.findViewById(R.id.edt_note_content);
		assertEquals("记得复习", text.getText().toString());
		text.setText("记得复习第三课");
		ReaderBook.tap(reader, page, page.getWidth() - 100, page.getHeight() / 2);
		assertNull(PluginBook.find(page, NoteWidgetView.class));
		NoteWidgetEntry saved = (NoteWidgetEntry) EducationRecordManager.getEducationRecordByID(reader,
				notes.get(0), true);
		assertEquals("记得复习第三课", saved.getContent());
	}

	@Test
	public void aDraggedNoteKeepsItsPlaceAfterAnEditAndWhenTheReaderOpensAgain() throws Exception {
		ReaderActivity reader = ReaderBook.reader(0);
		ReaderLayout page = reader.getReaderLayout();
		reader.mPageMenu.show();
		reader.mPageMenu.getPageBottomMenu().findViewById(R.id.btn_note).performClick();
		NoteWidgetView editor = PluginBook.find(page, NoteWidgetView.class);
		((EditText) editor.findViewById(R.id.edt_note_content)).setText("拖到左下");
		ReaderBook.tap(reader, page, page.getWidth() - 100, page.getHeight() / 2);
		NoteWidgetElementView icon = PluginBook.find(page, NoteWidgetElementView.class);
		ReaderBook.idle();
		// The expected place is taken before the drag: an icon at left 500 and top 300 should end
		// at 380 and 380.
		int left = icon.getLeft() - 120;
		int top = icon.getTop() + 80;

		dragLeftAndDown(reader, icon);
		assertEquals(left, icon.getLeft());
		assertEquals(top, icon.getTop());

		ReaderBook.tap(reader, icon, 2, 2);
		((EditText) PluginBook.find(page, NoteWidgetView.class).findViewById(R.id.edt_note_content)).setText("改过");
		ReaderBook.tap(reader, page, page.getWidth() - 100, page.getHeight() / 2);
		// Editing the text keeps the dragged position.
		assertEquals(left, icon.getLeft());
		assertEquals(top, icon.getTop());

		reader.finish();
		// The new reader is built from the finished reader's intent, so it opens the same book on
		// the same page.
		reader = Robolectric.buildActivity(ReaderActivity.class, reader.getIntent()).setup().get();
		page = ReaderBook.shown(reader, 0);
		ReaderBook.idle();
		icon = PluginBook.find(page, NoteWidgetElementView.class);
		assertEquals(left, icon.getLeft());
		assertEquals(top, icon.getTop());
	}

	@Test
	public void aNoteKeptAtXAndYStaysWhereItIsDragged() throws Exception {
		ReaderActivity reader = ReaderBook.reader(0);
		NoteWidgetEntry note = (NoteWidgetEntry) EducationRecordManager
				.getRecordInstance(EducationRecordUtil.NOTE_WIDGET_TYPE);
		note.setUserId(ReaderBook.USER);
		note.setBookId(reader.getBookID());
		note.setPageNum(1);
		// The stored meta uses the keys exactly as written here, and the icon is expected at left
		// 300, top 200.
		note.setMeta("{\"x\":300,\"Y\":200}");
		note.setContent("旧便签");
		EducationRecordManager.save(reader, note);
		reader.finish();
		reader = Robolectric.buildActivity(ReaderActivity.class, reader.getIntent()).setup().get();
		ReaderLayout page = ReaderBook.shown(reader, 0);
		ReaderBook.idle();
		NoteWidgetElementView icon = PluginBook.find(page, NoteWidgetElementView.class);
		assertEquals(300, icon.getLeft());
		assertEquals(200, icon.getTop());

		dragLeftAndDown(reader, icon);

		reader.finish();
		reader = Robolectric.buildActivity(ReaderActivity.class, reader.getIntent()).setup().get();
		page = ReaderBook.shown(reader, 0);
		ReaderBook.idle();
		icon = PluginBook.find(page, NoteWidgetElementView.class);
		// After the drag, 300 - 120 = 180 and 200 + 80 = 280 must be what the reopened reader
		// shows.
		assertEquals(180, icon.getLeft());
		assertEquals(280, icon.getTop());
	}

	/** A slow drag of the note's icon, 120 to the left and 80 down. */
	private static void dragLeftAndDown(ReaderActivity reader, View icon) throws InterruptedException {
		// Events are placed in window coordinates: down 2 inside the icon's corner, then move and
		// up at that point shifted by -120 and +80, which gives at[0] - 118 and at[1] + 82.
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		long time = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, at[0] - 118, at[1] + 82, 0));
		ReaderBook.idle();
		// A 300 ms wall-clock pause lies between the move and the up, and the up's event time is
		// 400 ms after the down.
		Thread.sleep(300);
		reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, at[0] - 118, at[1] + 82, 0));
		ReaderBook.idle();
	}
}
