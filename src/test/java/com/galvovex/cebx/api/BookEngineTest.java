/*
 * Tests import the sample book the way the shelf does, zipping stubs/sample-book into sample.dpub
 * and unpacking it with PluginBook.unpack, then query the engine that DPSApplication holds in a
 * static field. Before each test the static database helper is cleared and the full book is
 * imported again, so every test starts from a fresh unpacked folder. Most tests call
 * loadJournalData first, because the journal service answers about the book loaded last. The
 * refused-package test imports again with Main.xml left out. The expected counts, titles and pixel
 * boxes all follow from the sample book's files.
 */
package com.galvovex.cebx.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.cmd.OpenPageCmd;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDrop;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.cebx.internal.domain.plugin.video.Video;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.entity.word.Word;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.glossary.ParseGlossary;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A book made from stubs/sample-book, imported as the shelf imports a .dpub, then read through the
 * engine that DPSApplication builds at start.
 */
@RunWith(RobolectricTestRunner.class)
public class BookEngineTest {

	/**
	 * Resolved against the working directory once, when the class loads, so the tests must run
	 * from the folder that holds stubs/.
	 */
	private static final File SAMPLE = new File("stubs/sample-book").getAbsoluteFile();

	private Application app;

	private CebxEngine engine;

	/** The imported sample book's folder. */
	private File book;

	@Before
	public void buildEngineAndImportBook() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DPSSQLiteDatabase.sqLiteOpenHelper = null; // static: one per test's app
		// Read from DPSApplication after Robolectric has created the application; no test builds
		// an engine of its own.
		engine = DPSApplication.engine;
		// Null leaves no file out, so each test begins with the complete book.
		book = importBook(null);
	}

	/**
	 * Zips the sample book, less one file, into a .dpub and imports it with the shelf's import.
	 * 
	 * @return the folder it was unpacked into
	 */
	private File importBook(String leaveOut) throws Exception {
		// Gives external storage 1000 blocks, all free and available, for any StatFs query made
		// while the package is unpacked.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File dpub = new File(Constant.TEXTBOOK_DPUBPATH, "sample.dpub");
		dpub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dpub));
		// An empty prefix makes entry names relative to the book folder, such as Pages/2_v.png,
		// which is also the form leaveOut is compared with.
		addToZip(zip, SAMPLE, "", leaveOut);
		zip.close();
		return PluginBook.unpack(dpub);
	}

	/**
	 * Walks the folder depth first: a sub-folder adds its name and a slash to the prefix and gets
	 * no entry of its own, and a file is zipped unless its full relative name equals leaveOut. So
	 * "Main.xml" drops only the top-level file and never one in a sub-folder, and null drops
	 * nothing.
	 */
	private static void addToZip(ZipOutputStream zip, File folder, String prefix, String leaveOut)
			throws Exception {
		for (File file : folder.listFiles()) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				addToZip(zip, file, name + "/", leaveOut);
			} else if (!name.equals(leaveOut)) {
				zip.putNextEntry(new ZipEntry(name));
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					zip.write(buffer, 0, length);
				}
				in.close();
				zip.closeEntry();
			}
		}
	}

	@Test
	public void loadJournalDataGivesPagesAndCoverFlow() {
		engine.getExcutionService().loadJournalData(book);
		JournalService journal = Configuration.getCebxEngine().getJournalService();
		// Null after a good load, whereas the test of a package without Main.xml gets a non-null
		// value.
		assertNull(journal.getPageCotentType());
		assertEquals(3, journal.getPageCount());
		assertEquals(2, journal.getPageDirection());
		Cover cover = journal.getCover(true);
		assertEquals(3, cover.getPageNumber());
		// Index 1 holds page 2's picture, because the list has one path per page in page order;
		// getCover(true) takes the _v pictures and getCover(false) the _h ones.
		assertEquals(new File(book, "Pages/2_v.png").getPath(), cover.getImagepaths().get(1));
		assertEquals(new File(book, "Pages/2_h.png").getPath(), journal.getCover(false).getImagepaths().get(1));
		// two contents entries, pages 1-2 and 3, are the channels 0 and 1
		assertEquals("[Unit 1 Hello, Unit 2 Colours]", cover.getNavigationText().toString());
		// The contents maps go both ways: here from title to 0-based channel, and below from page
		// number to title, where pages 2 and 3 fall under different titles.
		assertEquals(Integer.valueOf(1), cover.getNavPageNumMap().get("Unit 2 Colours"));
		assertEquals(Integer.valueOf(2), cover.getImagePageNumMap().get("KEY_1"));
		assertEquals("Unit 1 Hello", cover.getPageNavNumMap().get(2));
		assertEquals("Unit 2 Colours", cover.getPageNavNumMap().get(3));
		assertEquals("1", cover.getNavPageNumItemMap().get("PAGE_1"));
		assertEquals(Integer.valueOf(3), cover.getTitlePageNum().get(1));
		assertTrue(new File(cover.getTitleImages().get(0)).isFile());
	}

	@Test
	public void coverIsKeptPerBookAndEachCallerGetsItsOwn() {
		engine.getExcutionService().loadJournalData(book);
		JournalService journal = engine.getJournalService();
		Cover first = journal.getCover(true);
		// the cover flow empties its cover when it closes; the reader's stays whole
		first.getImagepaths().clear();
		first.getNavPageNumMap().clear();
		// These fail if getCover hands out the lists it keeps, since the clear() calls above would
		// then have emptied them.
		assertEquals(3, journal.getCover(true).getImagepaths().size());
		assertEquals(2, journal.getCover(true).getNavPageNumMap().size());

		// Pages holds no book, and loading it replaces the kept cover, so the image list is empty
		// rather than the previous book's three.
		engine.getExcutionService().loadJournalData(new File(book, "Pages"));
		assertEquals(0, journal.getCover(true).getImagepaths().size());
	}

	@Test
	public void openPageGivesPluginsWithBoxesInRenderPixels() throws Exception {
		engine.getExcutionService().loadJournalData(book);
		final JournalService journal = engine.getJournalService();
		// pages are opened on the reader's pool threads
		Page page = Executors.newSingleThreadExecutor().submit(new Callable<Page>() {
			@Override
			public Page call() {
				// The 0-based argument 1 gives the page whose getIndex() is 2.
				return journal.openPage(1, true, 35);
			}
		}).get();
		assertEquals(2, page.getIndex());
		assertEquals(3, page.getPlugins().size());
		Video video = (Video) page.getPlugins().get(0);
		QUIZ quiz = (QUIZ) page.getPlugins().get(1);
		DragAndDrop picture = (DragAndDrop) page.getPlugins().get(2);
		assertEquals(201, video.getId());
		assertTrue(new File(video.getVideoPath()).isFile());
		assertTrue(new File(quiz.getIndex_Loc(), "data.json").isFile());
		assertEquals(2, quiz.getPageIndex());
		assertTrue(new File(picture.getImageLoc()).isFile());
		assertEquals("RIGHT_DOWN", video.getLogoPos());
		assertEquals("CENTER", picture.getLogoPos());

		// the 768 x 1024 design fitted into the screen less the status bar
		Config config = engine.getConfig();
		// Pixel is the smaller of the two fit ratios. On a 1536-wide screen whose height less the
		// status bar is 2048, both ratios are 2, so the video's 84-unit left margin becomes 168.
		float pixel = Math.min(config.getWidth() / 768f,
				(config.getHeight() - config.getStatusBarHeight()) / 1024f);
		Box box = video.getBoundBox();
		assertEquals(Math.round(84 * pixel), box.getLeftMargin());
		assertEquals(Math.round(600 * pixel), box.getWidth());

		// The scale is static and used by every later open, so the finally block puts it back to 1
		// even when an assertion fails.
		OpenPageCmd.scale = 2;
		try {
			Box zoomed = journal.openPage(1, true, 35).getPlugins().get(0).getBoundBox();
			assertEquals(Math.round(84 * pixel * 2), zoomed.getLeftMargin());
			assertEquals(Math.round(338 * pixel * 2), zoomed.getHeight());
		} finally {
			OpenPageCmd.scale = 1;
		}
		// the first page, in landscape: its frame sequence alone
		assertEquals(1, journal.openPage(0, false, 35).getPlugins().size());
	}

	@Test
	public void searchFindsTitlesAndPageText() {
		engine.getExcutionService().loadJournalData(book);
		// Hits are keyed by page number. The upper-case query still finds both page 3's title
		// "Unit 2 Colours" and its text, with the title hit first.
		HashMap<Integer, ArrayList<Search>> hits = engine.getJournalService().searchPageData(true, 35,
				"COLOURS");
		assertEquals(1, hits.size());
		assertEquals(2, hits.get(3).size());
		assertEquals(Search.TYPE_TITLE, hits.get(3).get(0).getType());
		assertEquals(Search.TYPE_TEXT, hits.get(3).get(1).getType());
		assertEquals("[2, 3]", engine.getJournalService().searchPageData(true, 35, "apple").keySet()
				.toString());
	}

	@Test
	public void packageWithoutMainXmlIsRefused() throws Exception {
		// Zips the book again over the same sample.dpub without the top-level Main.xml, and loads
		// that folder instead of the one from setup.
		engine.getExcutionService().loadJournalData(importBook("Main.xml"));
		JournalService journal = engine.getJournalService();
		assertNotNull(journal.getPageCotentType());
		assertEquals(0, journal.getPageCount());
		assertEquals(0, journal.getPageDirection());
	}

	@Test
	public void vocabularyIsStoredAsTheBooksGlossary() {
		ArrayList<VocWord> words = engine.getExcutionService().getVocabularys(book);
		new ParseGlossary(app).saveWords(words, "book1");
		List<Word> stored = new GlossarySQLiteDatabase(app).getWordsByBookNameAndUser("book1", "0");
		// a letter row before each letter's words
		assertEquals(6, stored.size());
		assertTrue(stored.get(0).isCategory());
		assertEquals('A', stored.get(0).getCategory());
		assertEquals("apple", stored.get(1).getValue());
		assertEquals("file://" + new File(book, "Vocabulary/apple.html").getPath(),
				stored.get(1).getDefinitionURL());
		assertEquals("morning", stored.get(5).getValue());

		// A folder without vocabulary gives null, not an empty list.
		assertNull(engine.getExcutionService().getVocabularys(new File(book, "Pages")));
	}
}
