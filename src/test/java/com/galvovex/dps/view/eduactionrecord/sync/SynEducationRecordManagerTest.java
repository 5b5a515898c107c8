/*
 * Exercises record sync and sharing against a local learning-centre server supplied by a JUnit
 * rule, whose address is stored as the app's server setting before each test. The sync helper
 * starts a sync for user 2001 on book b1 and polls its finished flag. This lets each test push
 * local changes, wipe local data and pull them back, in sequence. The sharing helper fetches
 * another user's shared records through GetShareEducationRecordManager and turns its callback into
 * a blocking result. One test serves a truncated archive to check that a failed download leaves
 * the record's own files in place.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.share.GetShareEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.util.DataHelper;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Record sync and sharing against the learning-centre stand-in (user 2001 shares to 1001). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SynEducationRecordManagerTest {
	/**
	 * Gives the server's host and port and a data folder whose files it serves over HTTP.
	 */
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	private Context context;

	@Before
	public void setUp() {
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		context = RuntimeEnvironment.getApplication();
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.EDUCATIONRECORD_PATH);
		// The server address is stored under serverIP in the data preferences before any sync or
		// share call runs.
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("serverIP", "http://" + lc.hostPort()).commit();
	}

	private void sync() throws InterruptedException {
		// A null callback is passed, so completion can be detected only by polling.
		SynEducationRecordManager.SyncEducationRecord(context, "2001", "b1", null);
		// Polls every 20 ms for at most 1000 tries, about 20 s; the assertion after the loop turns
		// a timeout into a failure instead of letting a half-finished sync pass.
		for (int i = 0; i < 1000 && !SynEducationRecordManager.isFinishSync(); i++) {
			Thread.sleep(20);
		}
		assertTrue(SynEducationRecordManager.isFinishSync());
	}

	private EducationRecord save(int type, String name, int page, int shareState, String content)
			throws InterruptedException {
		// Spaces creation times, which also serve as delete-log versions, by a few milliseconds.
		Thread.sleep(3);
		EducationRecord record = EducationRecordManager.getRecordInstance(type);
		record.setUserId("2001");
		record.setBookId("b1");
		record.setName(name);
		record.setPageNum(page);
		record.setShareState(shareState);
		// Only a note widget takes content; passing content for any other type would fail the
		// cast.
		if (content != null) {
			((NoteWidgetEntry) record).setContent(content);
		}
		assertTrue(EducationRecordManager.save(context, record));
		return record;
	}

	private static String file(EducationRecord record, String name) {
		// Reads a named file in the record's own folder.
		return FileHandlerUtil.readFile(EducationRecordUtil.getFileName(record.getUserId(), record.getId(), name));
	}

	@Test
	public void recordsGoUpComeBackOnAnEmptiedPadAndDeletionsFollow() throws Exception {
		EducationRecord annotation = save(3, "批注", 2, 0, null);
		// The preview file travels with the record and must come back with the same text after the
		// local wipe.
		FileHandlerUtil.saveFile(EducationRecordUtil.getFileName("2001", annotation.getId(), "preview.png"), "page 2");
		EducationRecord note = save(99, "生词便签", 3, -1, "apple 苹果");
		EducationRecord capture = save(2, "截屏", 4, 0, null);
		// A quiz for page 5 is queued too; after the final pull it is found as a type 1 record.
		new UploadQuizzHandler("2001", "b1", "示例课本").doUpload("/books/b1/quiz1", "quiz1", 5);
		sync();
		// After the first sync the upload queue holds no directories and the send queue no files,
		// so everything queued was sent.
		assertEquals(0, FileHandlerUtil.getAllDirectory(EducationRecordUtil.getFileUploadManager("2001", "b1")).length);
		assertEquals(0, FileHandlerUtil.getAllFiles(EducationRecordUtil.getFileSendManager("2001", "b1")).length);

		assertTrue(EducationRecordManager.delete(context, capture));
		annotation.setName("勾股定理批注");
		assertTrue(EducationRecordManager.renameRecord(context, annotation));
		// This sync carries the deletion and the rename to the server.
		sync();

		EducationRecordManager.deleteAllData(context);
		// Wiping all local data and syncing again must rebuild the records and their files from
		// the server alone.
		sync();
		DataHelper helper = new DataHelper(context, "2001");
		helper.initAllInTextBook("2001", "b1");
		List<EducationRecord> back = helper.getAllInTextBook(1, EducationRecordDialog.LOADMYRECORD);
		// Only the renamed annotation on page 2 and the note on page 3 return, in page order; the
		// deleted capture stays gone and the quiz is not in this list.
		assertEquals(2, back.size());
		assertEquals("勾股定理批注", back.get(0).getName());
		assertEquals(2, back.get(0).getPageNum());
		assertEquals("page 2", file(annotation, "preview.png"));
		assertEquals(note.getId(), back.get(1).getId());
		// Share state -1 survives the round trip unchanged.
		assertEquals(-1, back.get(1).getShareState());
		assertEquals("apple 苹果", file(note, EducationRecordUtil.NOTE_WIDGET_CONTENT));
		// The quiz is read with raw SQL because it does not appear in the listing above.
		List<EducationRecord> quizzes = new EducationRecordDao(context)
				.rawQueryBySQL("select * from educationrecord where record_type=1");
		assertEquals(1, quizzes.size());
		assertEquals(5, quizzes.get(0).getPageNum());
		assertEquals("{\"fileName\":\"quiz1\"}", quizzes.get(0).getMeta());
	}

	@Test
	public void othersGetASharedRecordWithItsFilesAsReadOnly() throws Exception {
		// Only this note has share state -1; the other note on the same page, with 0, must not be
		// fetched.
		EducationRecord note = save(99, "生词便签", 3, -1, "apple 苹果");
		save(99, "自己的便签", 3, 0, "mine");
		sync();
		// With the local folder deleted, the content checked below can only come from the
		// download.
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName("2001", note.getId(), null));

		List<EducationRecord> dataSource = new ArrayList<EducationRecord>();
		// The page is 0-based, so 2 asks for the records of page 3.
		assertTrue(fetchShared(dataSource, 2));
		assertEquals(1, dataSource.size());
		EducationRecord shared = dataSource.get(0);
		assertEquals(note.getId(), shared.getId());
		assertEquals(3, shared.getPageNum());
		assertEquals(EducationRecordUtil.OTHERSHARERECORD, shared.getShareState());
		assertEquals("apple 苹果", file(shared, EducationRecordUtil.NOTE_WIDGET_CONTENT));
		// A record marked as someone else's share cannot be saved locally.
		assertFalse(EducationRecordManager.save(context, shared));

		assertTrue(fetchShared(dataSource, 2)); // fetched again: not listed twice
		assertEquals(1, dataSource.size());
		List<EducationRecord> otherPage = new ArrayList<EducationRecord>();
		// Page 0 means page 1, which holds no shared records.
		assertTrue(fetchShared(otherPage, 0));
		assertEquals(0, otherPage.size());
	}

	@Test
	public void aCutDownloadLeavesTheRecordsOwnFiles() throws Exception {
		EducationRecord note = save(99, "生词便签", 3, 0, "apple 苹果");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(EducationRecordUtil.NOTE_WIDGET_CONTENT));
		// 8192 bytes from a seeded Random compress poorly and are the same on every run, so
		// halving the archive cuts into the entry's data.
		byte[] content = new byte[8192];
		new Random(1).nextBytes(content);
		zip.write(content);
		zip.close();
		// Only the first half of the zip is served, so the download or its extraction must fail.
		FileUtils.writeByteArrayToFile(new File(lc.data(), "cut.zip"),
				Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));

		// The arguments are the URL, the file the zip is downloaded to, and the folder it would be
		// extracted into; false marks the failure.
		assertFalse(SynEducationRecordManager.fetchFolder("http://" + lc.hostPort() + "/cut.zip",
				new File(EducationRecordUtil.getFileDownloadManager("2001", "b1"), note.getId() + EducationRecordUtil.ZIP),
				new File(EducationRecordUtil.getFileName("2001", note.getId(), null))));
		// The note's existing content file is unchanged after the failed fetch.
		assertEquals("apple 苹果", file(note, EducationRecordUtil.NOTE_WIDGET_CONTENT));
	}

	/** As the dialog asks, as user 1001: the 0-based page, or -1 for the book. */
	private boolean fetchShared(List<EducationRecord> dataSource, int page) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// A one-element array lets the anonymous callback report success back to this method.
		final boolean[] ok = new boolean[1];
		GetShareEducationRecordManager.getShareRecord(context, dataSource, "1001", "b1", page,
				new EducationRecordDialog.OnFinishGetShareData() {
					public void onFinishGetData() {
						ok[0] = true;
						done.countDown();
					}

					public void onFailedGetData(String flag) {
						// A failure only releases the latch, so ok stays false.
						done.countDown();
					}

					public void setFlag(int pageNum) {
					}
				});
		// Waits up to 20 s; a timeout fails the test instead of returning false.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return ok[0];
	}
}
