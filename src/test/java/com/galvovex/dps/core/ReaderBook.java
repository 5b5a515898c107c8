package com.galvovex.dps.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.book.view.ShelfView;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test state for the reader's jobs: a logged-in student with the book made from stubs/sample-book
 * on the shelf (imported as the shelf imports a .dpub), and the book opened as the shelf opens it.
 */
public final class ReaderBook {

	public static final String USER = "s1";

	private ReaderBook() {
	}

	/**
	 * Puts the sample book on the shelf (imported as the shelf imports a .dpub) and logs a student
	 * in to read it.
	 * 
	 * @return the folder the book was unpacked into (its name is the book's id)
	 */
	public static File onShelf() throws Exception {
		File book = PluginBook.importBook(null);
		LicensedClient.logIn(RuntimeEnvironment.getApplication(), "127.0.0.1:9", USER, 1);
		return book;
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
		DPSApplication.excutionService.loadJournalData(book);
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("bookID", book.getName()).commit();
		Intent loading = new Intent(app, LoadingActivity.class);
		loading.putExtra(ShelfView.FILEPATH, book.getPath());
		loading.putExtra("bookID", book.getName());
		LicensedClient.inFront(app, LoadingActivity.class);
		Robolectric.buildActivity(LoadingActivity.class, loading).setup();
		idle();
		return started(OpenFlowActivity.class);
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

	/** A finger's quick tap at (x, y) inside the view, dispatched to its screen. */
	public static void tap(Activity screen, View view, float x, float y) {
		idle(); // laid out as shown
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long time = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + x, at[1] + y, 0);
			screen.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	/** The activity the app started last, with its intent. */
	public static Intent started(Class<? extends Activity> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
