package com.galvovex.dps.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.book.view.ShelfView;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.decompress.DeCompressService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test state for the reader's jobs: a logged-in student with the book made from stubs/sample-book
 * on the shelf (imported as the shelf imports a .dpub), and the book opened as the shelf opens it.
 */
public final class ReaderBook {

	public static final String USER = "s1";

	private ReaderBook() {
	}

	/**
	 * Logs a student in and imports the sample book onto the shelf.
	 * 
	 * @return the folder the book was unpacked into (its name is the book's id)
	 */
	public static File onShelf() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(app, "127.0.0.1:9", USER, 1);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File dpub = new File(Constant.TEXTBOOK_DPUBPATH, "sample.dpub");
		dpub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dpub));
		addToZip(zip, new File("stubs/sample-book").getAbsoluteFile(), "");
		zip.close();
		File downloads = new File(Constant.DOWNLOADSPATH);
		List<String> before = downloads.exists() ? Arrays.asList(downloads.list()) : new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		final StringBuilder errors = new StringBuilder();
		DeCompressService service = new DeCompressService();
		service.setOnDecompressCompleteListener(new DeCompressService.IDecompressCompleteListener() {
			@Override
			public void onComplete(int type) {
				done.countDown();
			}

			@Override
			public void onErrorLog(String errorMessage) {
				errors.append(errorMessage);
			}
		});
		service.startDeCompressByImport(new ArrayList<String>(Arrays.asList(dpub.getPath())), app, true);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertEquals("", errors.toString());
		for (String name : downloads.list()) {
			if (!before.contains(name)) {
				return new File(downloads, name);
			}
		}
		throw new AssertionError("no book folder unpacked");
	}

	/**
	 * Puts the book on the shelf and opens it as the shelf does (ShelfView.gotoMainActivity: the
	 * book's data loaded, then the loading screen with the book's folder and id).
	 * 
	 * @return the cover flow's intent, as the loading screen starts it
	 */
	public static Intent opened() throws Exception {
		File book = onShelf();
		Application app = RuntimeEnvironment.getApplication();
		com.galvovex.dps.DPSApplication.excutionService.loadJournalData(book);
		app.getSharedPreferences("data", 0).edit().putString("bookID", book.getName()).commit();
		Intent loading = new Intent(app, LoadingActivity.class);
		loading.putExtra(ShelfView.FILEPATH, book.getPath());
		loading.putExtra("bookID", book.getName());
		LicensedClient.inFront(app, LoadingActivity.class);
		Robolectric.buildActivity(LoadingActivity.class, loading).setup();
		idle();
		Intent openFlow = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenFlowActivity.class.getName(), openFlow.getComponent().getClassName());
		return openFlow;
	}

	/**
	 * Opens the book as the shelf does and then the reader at a page, as the cover flow starts it
	 * (a 0-based "pagerIndex" and the book's id), once that page is built.
	 */
	public static ReaderActivity reader(int pagerIndex) throws Exception {
		Intent openFlow = opened();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ReaderActivity.class);
		intent.putExtra("pagerIndex", pagerIndex);
		intent.putExtra("bookID", openFlow.getStringExtra("bookID"));
		LicensedClient.inFront(app, ReaderActivity.class);
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		shown(reader, pagerIndex);
		return reader;
	}

	/**
	 * Waits until the reader shows the page (0-based), built. The window is drawn meanwhile, as
	 * the screen draws it: a page turn slides on while the pager is drawn.
	 */
	public static ReaderLayout shown(final ReaderActivity reader, final int pagerIndex) throws Exception {
		final View window = reader.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				window.draw(canvas);
				ReaderLayout layout = reader.getReaderLayout();
				return layout != null && layout.getPageIndex() == pagerIndex && layout.isInitlized();
			}
		});
		return reader.getReaderLayout();
	}

	/** Runs what the main thread has to do now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main thread and the app's worker threads run until the condition holds (at most
	 * ten seconds).
	 */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The activity the app started last, with its intent. */
	public static Intent started(Class<? extends Activity> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The first view of the type in the tree, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws Exception {
		for (File file : folder.listFiles()) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				addToZip(zip, file, name + "/");
			} else {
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
}
