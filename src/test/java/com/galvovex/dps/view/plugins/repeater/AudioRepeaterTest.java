/*
 * Drives an AudioRepeater wired to a CustomController over Robolectric's shadow media player,
 * where the sound file is registered as 60 seconds long. Time passes only when the main looper is
 * idled. Setup registers the file's length before the repeater is built, because the shadow player
 * needs media info for each data source it opens. Each test then taps the controller's buttons and
 * checks either the play position or the marks kept in an in-memory list.
 */
package com.galvovex.dps.view.plugins.repeater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galvovex.dps.founderclass.R;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * DisplayActivity's sound player: a repeater with its control bar, as that screen builds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRepeaterTest {

	private static final String FILE = "/mnt/sdcard/FounderClass/Materials/lesson.mp3";

	/** the marks, as the screen's database keeps them */
	private final List<String> marks = new ArrayList<String>();

	/**
	 * Keeps the marks in the test's own list so the asserts can read it directly. A read returns a
	 * copy, so later inserts or deletes do not change a list the dialog already holds.
	 */
	private final Idatebase database = new Idatebase() {
		@Override
		public List<String> getMarkListFromDB() {
			return new ArrayList<String>(marks);
		}

		@Override
		public void deleteMarkFromDB(String msec) {
			// List.remove(Object) drops only the first equal entry, so if a mark is stored twice,
			// one call removes just one of them.
			marks.remove(msec);
		}

		@Override
		public void insertMarkFromDB(String msec) {
			marks.add(msec);
		}
	};

	private CustomController controller;
	private AudioRepeater repeater;

	@Before
	public void openSound() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = new CustomController(RuntimeEnvironment.getApplication());
		controller.setSwitchFunction(false);
		repeater = new AudioRepeater(RuntimeEnvironment.getApplication(), database, FILE);
		repeater.setMediaController(controller);
		// the screen's first onResume
		controller.onResumeClicked(null, -1);
	}

	/**
	 * Moves the looper clock forward by msec and runs what falls due, so the shadow player
	 * advances and the repeater's posted checks run. With 0, it runs only what is already due.
	 */
	private void play(int msec) {
		ShadowLooper.idleMainLooper(msec, TimeUnit.MILLISECONDS);
	}

	@Test
	public void partFromAToBRepeatsUntilCancelled() {
		play(1000);
		controller.findViewById(R.id.repeater_a).performClick();
		play(2000);
		controller.findViewById(R.id.repeater_b).performClick();
		play(0);
		// B is clicked at 3 s, and the test expects an immediate jump back to A at 1 s. The 200 ms
		// delta allows for looper timing.
		assertEquals(1000, repeater.getCurrentPosition(), 200);

		play(2500);
		// past B (3 s) it went back to A (1 s): now half a second after A
		assertEquals(1500, repeater.getCurrentPosition(), 400);

		// This click should cancel the loop while playback goes on from 1.5 s. After 2.5 s more,
		// the position is 1.5 + 2.5 = 4 s, which is why 4000 is expected.
		controller.findViewById(R.id.repeater).performClick();
		play(2500);
		assertEquals(4000, repeater.getCurrentPosition(), 400);
		// onPauseClicked is expected to report STATUS_PLAYING, and after the call the repeater
		// must have stopped.
		assertEquals(CustomController.STATUS_PLAYING, controller.onPauseClicked(null));
		assertFalse(repeater.isPlaying());
	}

	@Test
	public void marksAreSetListedAndDeleted() {
		play(2000);
		controller.findViewById(R.id.repeater_mark).performClick();
		play(3000);
		controller.findViewById(R.id.repeater_mark).performClick();
		assertEquals(2, marks.size());

		// the list, earliest first: check the first mark and delete it
		controller.findViewById(R.id.repeater_mark_setting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox))
				.setChecked(true);
		dialog.findViewById(R.id.delete).performClick();
		assertEquals(1, marks.size());
		// The marks were set at about 2 s and 2 + 3 = 5 s. Deleting the first listed entry must
		// leave only the later one, which shows the list is ordered earliest first.
		assertEquals(5000, Integer.parseInt(marks.get(0)), 400);
	}
}
