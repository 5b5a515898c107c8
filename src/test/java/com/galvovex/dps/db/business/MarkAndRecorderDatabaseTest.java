/*
 * Exercises MarkSQLiteDatabase bookmarks and RecorderSQLiteDatabase recordings, both stored as
 * EducationRecord rows built by bookmark. setUp resets the static database helper and deletes the
 * education-record directory, because a delete writes a log file there and recordings keep their
 * audio files there. The recorder test checks that asking for a page's recording path prunes the
 * older takes, both their rows and their files, and keeps only the newest.
 */
package com.galvovex.dps.db.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Page bookmarks (MarkSQLiteDatabase) and the page recorder's recordings (RecorderSQLiteDatabase). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarkAndRecorderDatabaseTest {
	private Context context;

	@Before
	public void setUp() {
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		context = RuntimeEnvironment.getApplication();
		// This removes files left by earlier tests, such as the delete log read below and saved
		// recordings.
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.EDUCATIONRECORD_PATH);
	}

	/** As BookMarkView.addMark builds it. */
	private static EducationRecord bookmark(int page) {
		EducationRecord r = new EducationRecord();
		// A random id per record lets two records for the same page coexist, as
		// pageWithTwoBookmarksCountsAsMarked needs.
		r.setId(UUID.randomUUID().toString());
		r.setUserId("u1");
		r.setBookId("b1");
		r.setRecordType(7);
		r.setPageNum(page);
		r.setShareState(0);
		return r;
	}

	@Test
	public void bookmarkIsAddedListedAndRemovedWithADeleteLogEntry() {
		MarkSQLiteDatabase marks = new MarkSQLiteDatabase(context);
		EducationRecord mark = bookmark(4);
		assertTrue(marks.InsertMark(mark));
		assertTrue(marks.InsertMark(bookmark(9)));
		assertTrue(marks.hasPageMark("u1", "b1", 4));
		assertFalse(marks.hasPageMark("u1", "b1", 5));
		assertEquals(2, marks.getPageMark("u1", "b1").size());
		// The page-number overload narrows the book's two marks to page 4, where only mark lies.
		List<EducationRecord> onPage = marks.getPageMark("u1", "b1", 4);
		assertEquals(mark.getId(), onPage.get(0).getId());

		assertTrue(marks.deleteMarkByID(mark.getId()));
		assertFalse(marks.hasPageMark("u1", "b1", 4));
		assertEquals(1, marks.getPageMark("u1", "b1").size());
		// deleteMarkByID also writes the deleted id into the log file that getFileDeleteManager
		// names for user u1 and book b1.
		String log = FileHandlerUtil.readFile(EducationRecordUtil.getFileDeleteManager("u1", "b1"));
		assertTrue(log.contains(mark.getId()));
	}

	/** A page can hold more than one bookmark, e.g. one synced from another tablet. */
	@Test
	public void pageWithTwoBookmarksCountsAsMarked() {
		MarkSQLiteDatabase marks = new MarkSQLiteDatabase(context);
		assertTrue(marks.InsertMark(bookmark(4)));
		assertTrue(marks.InsertMark(bookmark(4)));
		assertTrue(marks.hasPageMark("u1", "b1", 4));
	}

	@Test
	public void recorderKeepsOnlyTheNewestRecordingOfAPage() throws Exception {
		RecorderSQLiteDatabase recorder = new RecorderSQLiteDatabase(context);
		EducationRecord[] takes = new EducationRecord[3];
		for (int i = 0; i < takes.length; i++) {
			// Sleeping 3 ms between takes keeps the three inserts out of the same millisecond.
			Thread.sleep(3);
			takes[i] = bookmark(2);
			takes[i].setExfcId("7");
			assertTrue(recorder.insertRecorder(takes[i]));
			// Each take gets an audio file at the path getFileName builds from the user and the
			// record id.
			FileHandlerUtil.saveFile(EducationRecordUtil.getFileName("u1", takes[i].getId(), "record.mp3"), "take " + i);
		}
		// All three takes are listed before pruning; the exfc id is set as the string "7" and
		// queried as the int 7.
		assertEquals(3, recorder.getRecorderFilesPath("u1", "b1", 2, 7).size());

		// Besides returning the newest take's file path, this call removes the older rows and the
		// first take's directory, as the checks after it show.
		String path = recorder.getPageRecorderFilePath("u1", "b1", 2, 7);
		assertEquals(EducationRecordUtil.getFileName("u1", takes[2].getId(), "record.mp3"), path);
		List<EducationRecord> left = recorder.getRecorderFilesPath("u1", "b1", 2, 7);
		assertEquals(1, left.size());
		assertEquals(takes[2].getId(), left.get(0).getId());
		assertFalse(new File(EducationRecordUtil.getFileName("u1", takes[0].getId(), null)).exists());
	}
}
