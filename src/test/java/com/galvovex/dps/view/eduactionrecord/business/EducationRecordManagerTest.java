/*
 * Saves education records through EducationRecordManager into a fresh database and record folder,
 * then reads them back through DataHelper and the manager's queries. The first test checks which
 * records a page list and a whole-book list include, and in what order. The second follows one
 * record's folder, upload-queue entry, rename and deletion log. The third checks that a note
 * widget loads its text only on request. The save helper spaces records a few milliseconds apart,
 * so creation times, and with them list order, are distinct.
 */
package com.galvovex.dps.view.eduactionrecord.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.util.DataHelper;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Records saved through EducationRecordManager and shown by the record dialog's data source. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EducationRecordManagerTest {
	/**
	 * The dialog's load modes: all records, only others' shared ones, and only the user's own.
	 */
	private static final int ALL = EducationRecordDialog.LOADALLRECORD;
	private static final int SHARED = EducationRecordDialog.LOADSHARERECORD;
	private static final int MINE = EducationRecordDialog.LOADMYRECORD;

	private Context context;

	@Before
	public void setUp() {
		// Clearing the static helper forces a new one for this test's application instead of
		// reusing one left from an earlier test.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		context = RuntimeEnvironment.getApplication();
		// Removes record files left on disk by earlier tests.
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.EDUCATIONRECORD_PATH);
	}

	/** Saves a record of u1's book b1; each later one is newer. */
	private EducationRecord save(String userId, int type, String name, int page) throws InterruptedException {
		// The 3 ms pause keeps creation times apart; lists sort newest first within a page, so
		// equal times would make the order unstable.
		Thread.sleep(3);
		EducationRecord record = EducationRecordManager.getRecordInstance(type);
		record.setUserId(userId);
		record.setBookId("b1");
		record.setName(name);
		record.setPageNum(page);
		assertTrue(EducationRecordManager.save(context, record));
		return record;
	}

	/**
	 * Joins names in List.toString form, such as "[a, b]", so a whole list is compared in one
	 * assertion.
	 */
	private static String names(List<EducationRecord> list) {
		List<String> names = new ArrayList<String>();
		for (EducationRecord r : list) {
			names.add(r.getName());
		}
		return names.toString();
	}

	@Test
	public void recordsAreListedForAPageAndTheBookByKindOwnerAndWord() throws Exception {
		save("u1", 3, "三角形批注", 2);
		save("u1", 4, "讲解录屏", 3);
		save("u1", 2, "截屏 2", 2);
		save("u1", 99, "生词", 5);
		save("u1", 21, "课文朗读", 2);
		save("u1", 7, null, 2); // a bookmark: listed by the bookmark popup, not here
		save("u2", 3, "别人的批注", 2);

		DataHelper helper = new DataHelper(context, "u1");
		helper.initAllInPage("u1", "b1", 2);
		// Page 2 holds u1's records of types 3, 2 and 21 in save order, listed newest first as 21,
		// 2, 3; the type 7 bookmark and u2's record are left out.
		assertEquals("[课文朗读, 截屏 2, 三角形批注]", names(helper.getAllInPage(MINE)));
		assertEquals("[课文朗读]", names(helper.getAllInPageByType(4, MINE))); // the recordings tab: screen and sound
		assertEquals("[截屏 2]", names(helper.getEducationRecordBySearchInPage("截屏", ALL)));
		assertEquals("[三角形批注]", names(helper.getEducationRecordBySearchByTypeInPage(3, "三角", MINE)));

		EducationRecord others = new EducationRecord("s1");
		others.setName("同学的截屏");
		others.setRecordType(2);
		others.setPageNum(2);
		others.setShareState(EducationRecordUtil.OTHERSHARERECORD);
		// The shared record is added straight to the loaded source with the others'-share state,
		// so the shared list is checked without any server.
		helper.getDataSource().add(others);
		assertEquals("[同学的截屏]", names(helper.getAllInPage(SHARED)));
		assertEquals(3, helper.getAllInPage(MINE).size());
		// ALL is the user's three records plus the shared one.
		assertEquals(4, helper.getAllInPage(ALL).size());

		helper.initAllInTextBook("u1", "b1");
		// The book list orders by page first, then newest first within a page. It gives page 2's
		// three records, then the type 4 record on page 3, then the type 99 one on page 5, though
		// type 4 was saved before both type 99 and type 21.
		assertEquals("[课文朗读, 截屏 2, 三角形批注, 讲解录屏, 生词]", names(helper.getAllInTextBook(3, MINE)));
		assertEquals("[生词]", names(helper.getAllInTextBookByType(3, 99, MINE)));
		assertEquals("[讲解录屏]", names(helper.getEducationRecordBySearchInAllTextbook(3, "录屏", MINE)));
		// The only type 2 record's name lacks the searched word, so the type and word filters
		// together match nothing.
		assertEquals("[]", names(helper.getEducationRecordBySearchByTypeInTextBook(3, 2, "批注", MINE)));
	}

	@Test
	public void renamedAndDeletedRecordsAreQueuedAndLoggedForTheSync() throws Exception {
		EducationRecord capture = save("u1", 2, "截屏", 4);
		String folder = EducationRecordUtil.getFileName("u1", capture.getId(), null);
		FileHandlerUtil.saveFile(folder + "/" + EducationRecordUtil.SCREEN_SHOT_IMG, "png");
		// Saving also creates a directory named by the record id in the book's upload queue.
		assertTrue(new File(EducationRecordUtil.getFileUploadManager("u1", "b1"), capture.getId()).isDirectory());

		capture.setName("黑板截屏");
		assertTrue(EducationRecordManager.renameRecord(context, capture));
		DataHelper helper = new DataHelper(context, "u1");
		helper.initAllInPage("u1", "b1", 4);
		assertEquals("[黑板截屏]", names(helper.getAllInPage(MINE)));

		assertTrue(EducationRecordManager.delete(context, capture));
		helper.initAllInPage("u1", "b1", 4);
		assertEquals("[]", names(helper.getAllInPage(MINE)));
		// Deleting removes the record's folder together with the file written into it.
		assertFalse(new File(folder).exists());
		JSONArray log = new JSONArray(FileHandlerUtil.readFile(EducationRecordUtil.getFileDeleteManager("u1", "b1")));
		assertEquals(1, log.length());
		assertEquals(capture.getId(), log.getJSONObject(0).getString("id"));
		// Each deletion log entry holds the record id and, as its version, the record's creation
		// time.
		assertEquals(capture.getTimeCreated(), log.getJSONObject(0).getLong("version"));
	}

	@Test
	public void noteWidgetKeepsItsTextAndPlaceAndComesBackOnItsPage() throws Exception {
		// Type 99 makes the manager create a NoteWidgetEntry, hence the cast.
		NoteWidgetEntry note = (NoteWidgetEntry) EducationRecordManager.getRecordInstance(99);
		note.setUserId("u1");
		note.setBookId("b1");
		note.setPageNum(3);
		note.setMeta("{\"x\":10,\"Y\":20}");
		note.setContent("记得复习第三课");
		assertTrue(EducationRecordManager.save(context, note));

		NoteWidgetEntry moved = (NoteWidgetEntry) EducationRecordManager.getEducationRecordByID(context,
				new EducationRecord(note.getId()), false);
		// With false the lookup leaves the content unloaded; with true, as below, it reads the
		// content back.
		assertNull(moved.getContent());
		moved.setMeta("{\"pos\":\"40,50\"}");
		// Only the meta changes here; the stored content must survive the update, as the later
		// lookup shows.
		assertTrue(EducationRecordManager.updateEducationRecordByID(context, moved));

		EducationRecord key = new EducationRecord();
		key.setUserId("u1");
		key.setBookId("b1");
		key.setPageNum(3);
		// The key record sets user, book, page and type for the page query.
		key.setRecordType(99);
		List<EducationRecord> onPage = EducationRecordManager.getEducationRecordInPage(context, key);
		assertEquals(1, onPage.size());
		assertEquals("{\"pos\":\"40,50\"}", onPage.get(0).getMeta());
		NoteWidgetEntry opened = (NoteWidgetEntry) EducationRecordManager.getEducationRecordByID(context,
				new EducationRecord(note.getId()), true);
		assertEquals("记得复习第三课", opened.getContent());

		assertTrue(EducationRecordManager.delete(context, opened));
		// After deletion, the lookup by id returns null and the note's folder is gone.
		assertNull(EducationRecordManager.getEducationRecordByID(context, new EducationRecord(note.getId()), true));
		assertFalse(new File(EducationRecordUtil.getFileName("u1", note.getId(), null)).exists());
	}
}
