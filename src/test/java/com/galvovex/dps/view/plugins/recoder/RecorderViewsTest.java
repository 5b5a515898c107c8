/*
 * Tests PlayerProgressBarView and AccompanmentView on a bare Activity, outside any book. The bar
 * gets a maximum of 3 and the recording state. Once it runs past its end, it shows a dialog whose
 * positive button calls the completion listener. The grid is built from name, picture and sound
 * triples and leaves out any instrument without a sound. Each tapped cell adds a corner icon to
 * the page, touching the icon plays its sound through the view's SoundPool, and tapping the same
 * cell again removes the icon.
 */
package com.galvovex.dps.view.plugins.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galvovex.cebx.internal.domain.plugin.recorder.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The page recorder's parts alone (RecorderViewTest takes the recorder's own path): its progress
 * bar at the longest time, and its accompaniment grid.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderViewsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aTakeAtTheLongestTimeAsksWhetherToKeepIt() {
		// A one-element array lets the anonymous listener write the state it receives; the value
		// stays 0 if the listener never runs.
		final int[] done = { 0 };
		PlayerProgressBarView bar = new PlayerProgressBarView(activity);
		bar.setOnProgressCompleteListener(new PlayerProgressBarView.IOnProgressbarComplete() {
			@Override
			public void onComplete(int state) {
				done[0] = state;
			}
		});
		bar.setMax(3);
		bar.setState(PlayerProgressBarView.STATE_IS_RECORDING);
		bar.startRun();
		// Four seconds is one more than the maximum of 3, so the bar is sure to reach its end
		// before the dialog is looked up.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the keep button, the listener is expected to receive state 1.
		assertEquals(1, done[0]);
	}

	/**
	 * Writes sixteen zero bytes under the given name in the temporary folder and returns the path.
	 * The shadow SoundPool records paths played, so the bytes are never decoded.
	 */
	private String sound(String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[16]);
		out.close();
		return file.getPath();
	}

	@Test
	public void anInstrumentTappedShowsInACornerAndPlaysWhenTouched() throws Exception {
		// no pictures: the corner icon shows its picture by a file URI, which Robolectric's
		// graphics cannot decode (an icon without its picture is placed and plays the same)
		String picture = new File(folder.getRoot(), "none.png").getPath();
		ArrayList<String[]> instruments = new ArrayList<String[]>();
		instruments.add(new String[] { "drum", picture, sound("drum.mp3") });
		instruments.add(new String[] { "bell", picture, sound("bell.mp3") });
		// An empty sound path makes the flute the entry the grid leaves out, as the count check
		// below asserts.
		instruments.add(new String[] { "flute", picture, "" });
		FrameLayout page = new FrameLayout(activity);
		Record recorder = new Record();
		recorder.setId(306);
		AccompanmentView accompaniment = new AccompanmentView(activity, page, instruments, recorder);
		// The main looper is idled before the adapter is read, so any setup the view posted has
		// run.
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) accompaniment.getView();
		assertEquals("an instrument without its sound is left out", 2, grid.getAdapter().getCount());

		// Item views come straight from the adapter and are passed to performItemClick, which runs
		// the grid's click listener without a layout pass.
		View drum = grid.getAdapter().getView(0, null, grid);
		View bell = grid.getAdapter().getView(1, null, grid);
		grid.performItemClick(drum, 0, 0);
		grid.performItemClick(bell, 1, 1);
		// Icons go to the corners in tap order: the first to the top left, the second to the top
		// right.
		assertEquals(2, page.getChildCount());
		View drumIcon = page.getChildAt(0);
		assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) drumIcon.getLayoutParams()).gravity);
		assertEquals(Gravity.RIGHT | Gravity.TOP,
				((FrameLayout.LayoutParams) page.getChildAt(1).getLayoutParams()).gravity);

		long t = SystemClock.uptimeMillis();
		// A down and an up at 5, 5 inside the drum's icon should play the drum's sound, the path
		// in the triple's third element.
		drumIcon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		drumIcon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		SoundPool pool = (SoundPool) ReflectionHelpers.getField(accompaniment, "mSoundPool");
		assertTrue(shadowOf(pool).wasPathPlayed(instruments.get(0)[2]));

		// Tapping the drum's cell a second time takes its icon off the page, leaving only the
		// bell's icon.
		grid.performItemClick(drum, 0, 0);
		assertEquals(1, page.getChildCount());
		assertNull(drumIcon.getParent());
	}
}
