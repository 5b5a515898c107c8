package com.galvovex.dps.view.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.decompress.DeCompressService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test state for the page plugins: a teacher logged in, a book made from stubs/sample-book (with
 * files of a test's own added or replaced) imported as the shelf imports a .dpub, opened as the
 * cover flow opens it, and the reader shown on one page with its plugin views built.
 */
public final class PluginBook {

	private static final File SAMPLE = new File("stubs/sample-book").getAbsoluteFile();

	/**
	 * The general button bar's buttons, as a teacher places them with the bar's replace dialog:
	 * spotlight, curtain, laser pen, draft, screenshot, annotation, region screenshot, camera,
	 * note, settings, piano, metronome.
	 */
	private static final String TEACHER_BAR = "17,18,1,3,7,10,16,5,11,12,13,6";

	private PluginBook() {
	}

	/**
	 * @param extra files added to (or replacing those of) the sample book, by path in the book
	 * @return the book's folder after the shelf's import
	 */
	public static File importBook(Map<String, byte[]> extra) throws Exception {
		return importBook("127.0.0.1:9", extra);
	}

	/**
	 * @param hostPort where the servers are (LicensedClient.logIn)
	 * @param extra files added to (or replacing those of) the sample book, by path in the book
	 * @return the book's folder after the shelf's import
	 */
	public static File importBook(String hostPort, Map<String, byte[]> extra) throws Exception {
		logIn(hostPort);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File dpub = new File(Constant.TEXTBOOK_DPUBPATH, "plugins.dpub");
		dpub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dpub));
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		collect(files, SAMPLE, "");
		if (extra != null) {
			files.putAll(extra);
		}
		for (Map.Entry<String, byte[]> file : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(file.getKey()));
			zip.write(file.getValue());
			zip.closeEntry();
		}
		zip.close();
		return unpack(dpub);
	}

	/**
	 * Imports the .dpub as the shelf does, with no error logged.
	 * 
	 * @return the folder it was unpacked into
	 */
	public static File unpack(File dpub) throws Exception {
		File downloads = new File(Constant.DOWNLOADSPATH);
		List<String> before = downloads.exists() ? Arrays.asList(downloads.list()) : new ArrayList<String>();
		assertEquals("[]", importDpub(dpub, true).toString());
		for (String name : downloads.list()) {
			if (!before.contains(name) && new File(downloads, name).isDirectory()) {
				return new File(downloads, name);
			}
		}
		throw new AssertionError("no book folder unpacked");
	}

	/** Imports the .dpub as the shelf does, and gives back the errors the import reported. */
	public static List<String> importDpub(File dpub, boolean deletedpub) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final List<String> errors = new ArrayList<String>();
		DeCompressService service = new DeCompressService();
		service.setOnDecompressCompleteListener(new DeCompressService.IDecompressCompleteListener() {
			@Override
			public void onComplete(int type) {
				done.countDown();
			}

			@Override
			public void onErrorLog(String errorMessage) {
				errors.add(errorMessage);
			}
		});
		service.startDeCompressByImport(new ArrayList<String>(Arrays.asList(dpub.getPath())),
				RuntimeEnvironment.getApplication(), deletedpub);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return errors;
	}

	/** The bytes of a file of the sample book. */
	public static byte[] sampleFile(String path) throws Exception {
		return Files.readAllBytes(new File(SAMPLE, path).toPath());
	}

	private static void collect(Map<String, byte[]> files, File folder, String prefix) throws Exception {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				collect(files, file, prefix + file.getName() + "/");
			} else {
				files.put(prefix + file.getName(), Files.readAllBytes(file.toPath()));
			}
		}
	}

	/**
	 * Logs in teacher1 against the servers at {@code hostPort} (LicensedClient.logIn), with the
	 * message server's new-message count off and the general button bar set up with the tools.
	 */
	public static void logIn(String hostPort) {
		Application app = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(app, hostPort, "teacher1", 0);
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("message_server_is_open", "0").putString("hidemenus_sequence", TEACHER_BAR)
				.commit();
	}

	/**
	 * @param plugins plist dicts of the plugins, the same in both orientations
	 * @return the files of a book whose third page holds these plugins
	 */
	public static Map<String, byte[]> thirdPage(String plugins) throws Exception {
		String array = "<array>" + plugins + "</array>";
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("Pages/3.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>Page_Text</key><string>Unit 2</string><key>Plugins_V</key>" + array
				+ "<key>Plugins_H</key>" + array + "</dict></plist>").getBytes("UTF-8"));
		return files;
	}

	/**
	 * Opens the book as the cover flow does (the journal loaded, the book's id in the settings)
	 * and shows the reader on page {@code pagerIndex} (0-based) until its plugin views are built.
	 */
	public static ReaderActivity openReader(File book, int pagerIndex) {
		return readerController(book, pagerIndex).get();
	}

	/** {@link #openReader}, for a test that takes the reader through its life cycle. */
	public static ActivityController<ReaderActivity> readerController(File book, int pagerIndex) {
		Application app = RuntimeEnvironment.getApplication();
		DPSApplication.excutionService.loadJournalData(book);
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("bookID", book.getName())
				.commit();
		LicensedClient.inFront(app, ReaderActivity.class);
		Intent intent = new Intent(app, ReaderActivity.class);
		intent.putExtra("pagerIndex", pagerIndex);
		intent.putExtra("bookID", book.getName());
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent)
				.setup();
		ReaderActivity reader = controller.get();
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			ReaderLayout page = reader.getReaderLayout();
			if (page != null && page.isInitlized()) {
				break;
			}
			assertTrue("the page is not built", System.currentTimeMillis() < end);
			sleep(10);
		}
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * Taps the general button bar's button that shows {@code drawable} (its "off" image, with its
	 * name).
	 */
	public static void tapBarButton(ReaderActivity reader, int drawable) {
		GridView grid = reader.mGeneralButtonBar.getmGridview();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View button = grid.getAdapter().getView(i, null, grid);
			if (shadowOf(button.getBackground()).getCreatedFromResId() == drawable) {
				assertTrue("the cell is dimmed", button.isEnabled());
				button.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no such button on the bar");
	}

	/**
	 * @return the first view of {@code type} in {@code root}, depth first, or null
	 */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
