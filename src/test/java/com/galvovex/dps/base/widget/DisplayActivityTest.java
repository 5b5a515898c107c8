/*
 * Opens DisplayActivity with an intent carrying a file's name, type code and path, on files
 * written under the materials folder, and checks how each kind of material plays. The slide-show
 * test builds a folder with a time list, a video and two JPG slides, and checks that the
 * highlighted slide follows the video's position. The marks test records a mark in a sound and one
 * in a video, deletes the video's mark through the mark list, and reads the marks back from
 * MarkSQLiteDatabase after each step. logIn runs before every test.
 */
package com.galvovex.dps.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.db.business.MarkSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;
import com.galvovex.dps.view.plugins.repeater.CustomController;
import com.galvovex.dps.view.plugins.repeater.VideoRepeater;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A course's materials as MaterialView opens them: a slide show, a sound, a video.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {

	/**
	 * Each test adds a System.nanoTime suffix to its file names, keeping its files apart from
	 * others in this folder.
	 */
	private static final File MATERIALS = new File("/mnt/sdcard/FounderClass/Materials");

	private Application app;

	@Before
	public void logIn() {
		app = RuntimeEnvironment.getApplication();
		PluginBook.logIn("127.0.0.1:9");
		LicensedClient.inFront(app, DisplayActivity.class);
	}

	/**
	 * Creates any missing parent folders, writes the bytes and returns the same file, so a call
	 * can be used as an argument.
	 */
	private static File write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	/**
	 * setup runs the activity through create, start and resume, so its views exist when the method
	 * returns.
	 */
	private DisplayActivity open(int type, File file) {
		Intent intent = new Intent(app, DisplayActivity.class);
		intent.putExtra("name", file.getName());
		intent.putExtra("type", type);
		intent.putExtra("filepath", file.getPath());
		return Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
	}

	@Test
	public void theSlideShowShowsEachSlideFromItsTimeInTheVideo() throws Exception {
		File show = new File(MATERIALS, "lesson" + System.nanoTime());
		// Two entries, 0 and 5, one for each slide, ppt0 and ppt1; seeking the video to 6000 ms
		// puts it past the second entry.
		write(new File(show, "TimeList.plist"), ("<plist version=\"1.0\"><dict><key>Time_List</key><array>"
				+ "<real>0</real><real>5</real></array></dict></plist>").getBytes("UTF-8"));
		write(new File(show, "ppt.mp4"), PluginBook.sampleFile("Media/video.mp4"));
		write(new File(show, "ppt0.JPG"), PluginBook.sampleFile("Media/picture.png"));
		write(new File(show, "ppt1.JPG"), PluginBook.sampleFile("Media/logo.png"));
		DisplayActivity screen = open(DisplayActivity.TYPE_MATERIAL_MPT, show);
		View root = screen.findViewById(R.id.content);
		VideoView video = PluginBook.find(root, VideoView.class);
		ListView slides = PluginBook.find(root, ListView.class);
		assertTrue(video.isPlaying());
		assertEquals(new File(show, "ppt.mp4").getPath(), shadowOf(video).getVideoPath());

		video.seekTo(6000); // the video plays on past the second slide's time
		// Idling the main looper for 300 ms runs the posted updates that move the highlight.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Row 1 is rebuilt from the adapter on each check, so its background shows the current
		// highlight; after the click below it turns back to opaque white.
		assertEquals(0xFFCFE0F5, ((ColorDrawable) slides.getAdapter().getView(1, null, slides).getBackground())
				.getColor());

		// A click on slide 0 seeks the video to that slide's time, which is 0.
		slides.performItemClick(null, 0, 0);
		assertEquals(0, video.getCurrentPosition());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(0xFFFFFFFF, ((ColorDrawable) slides.getAdapter().getView(1, null, slides).getBackground())
				.getColor());
	}

	/**
	 * Each returned entry parses as a mark's position in milliseconds, stored under the file's
	 * path, so each file's marks are counted separately.
	 */
	private static List<String> marks(File file) {
		return new MarkSQLiteDatabase(RuntimeEnvironment.getApplication()).getMarkByFilePath("teacher1", "",
				-1, file.getPath());
	}

	@Test
	public void marksSetWhileASoundOrAVideoPlaysAreKeptForThatFileAndDeletedFromTheList() throws Exception {
		File sound = write(new File(MATERIALS, "song" + System.nanoTime() + ".mp3"), new byte[16]);
		// Registers a 60000 ms duration for the path, so the shadow player can prepare and play
		// the 16 zero bytes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		DisplayActivity screen = open(DisplayActivity.TYPE_MATERIAL_AUDIO, sound);
		// Two seconds of idling advance the player, so the mark lands near 2000 ms; the delta of
		// 300 allows for scheduling.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		screen.findViewById(R.id.repeater_mark).performClick();
		assertEquals(1, marks(sound).size());
		assertEquals(2000, Integer.parseInt(marks(sound).get(0)), 300);

		File film = write(new File(MATERIALS, "film" + System.nanoTime() + ".mp4"),
				PluginBook.sampleFile("Media/video.mp4"));
		DisplayActivity player = open(DisplayActivity.TYPE_MATERIAL_VIDEO, film);
		CustomController bar = PluginBook.find(player.findViewById(R.id.content), CustomController.class);
		// The bar starts hidden, and only after the touch does its mark button get clicked.
		assertFalse(bar.isShowing());
		long t = SystemClock.uptimeMillis();
		PluginBook.find(player.findViewById(R.id.content), VideoRepeater.class).dispatchTouchEvent(
				MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertTrue("a touch on the video shows its bar", bar.isShowing());
		VideoView video = PluginBook.find(player.findViewById(R.id.content), VideoView.class);
		assertTrue(video.isPlaying());
		// A mark taken at 7000 ms is stored under the film's path, and the sound's single mark is
		// untouched.
		video.seekTo(7000);
		bar.findViewById(R.id.repeater_mark).performClick();
		assertEquals(1, marks(film).size());
		assertEquals(1, marks(sound).size());

		bar.findViewById(R.id.repeater_mark_setting).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) list.findViewById(R.id.list);
		((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox)).setChecked(true);
		list.findViewById(R.id.delete).performClick();
		// Only the film's mark goes; the sound's mark stays.
		assertTrue(marks(film).isEmpty());
		assertEquals(1, marks(sound).size());
	}
}
