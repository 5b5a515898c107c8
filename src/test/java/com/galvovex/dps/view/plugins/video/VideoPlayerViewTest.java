/*
 * Opens the sample book's second page in the reader and registers the video file's length with the
 * shadow media player. The video is played by tapping its cover and then calling the VideoView's
 * prepared listener by hand. The tests then follow the bar over the player: it appears on a tap,
 * and its zoom button hands the video to a full-screen VideoActivity with the path, plugin id,
 * play state and position as extras. Other tests cover the thumb point for a given time, the bar's
 * layout at narrow and wide widths, and its clock while detached.
 */
package com.galvovex.dps.view.plugins.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The video on the sample book's second page, as the reader shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VideoPlayerViewTest {

	/** What the codec does once the video is open: the player's prepared callback. */
	private static VideoView prepared(View player) {
		VideoView video = PluginBook.find(player, VideoView.class);
		// Fetches the listener the player registered on the view and calls it with no MediaPlayer,
		// so the code under test receives only the callback.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		return video;
	}

	/** The second page's video, {@code durationMs} long, playing after a tap on its cover: its bar. */
	private static BarController playingBar(int durationMs) throws Exception {
		File book = PluginBook.importBook(null);
		// Registered before the reader opens, so the length is already known when the player sets
		// this path as its data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(book, "Media/video.mp4").getPath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		VideoPlayerView page = PluginBook.find(PluginBook.openReader(book, 1).getReaderLayout(), VideoPlayerView.class);
		page.getChildAt(0).performClick();
		VideoPlayer player = PluginBook.find(page, VideoPlayer.class);
		prepared(player);
		// A tenth of a second of looper time lets the bar's first posted updates run before the
		// bar is returned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return PluginBook.find(player, BarController.class);
	}

	@Test
	public void theCoverTappedPlaysTheVideoWithItsBarAndZoomGoesOnFullScreen() throws Exception {
		File book = PluginBook.importBook(null);
		String path = new File(book, "Media/video.mp4").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ReaderActivity reader = PluginBook.openReader(book, 1);
		VideoPlayerView page = PluginBook.find(reader.getReaderLayout(), VideoPlayerView.class);
		View cover = page.getChildAt(0);
		assertEquals(View.VISIBLE, cover.getVisibility());

		cover.performClick();
		VideoPlayer player = PluginBook.find(page, VideoPlayer.class);
		VideoView video = prepared(player);
		assertTrue(video.isPlaying());
		assertEquals(path, shadowOf(video).getVideoPath());
		assertEquals(View.INVISIBLE, cover.getVisibility());

		// a tap on the picture shows the bar
		BarController bar = PluginBook.find(player, BarController.class);
		// The bar starts hidden while the video plays. One ACTION_DOWN on the player, with no UP,
		// must be enough to show it.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		long t = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Seeks to 12 s so the test can check that the full-screen intent carries position 12000.
		video.seekTo(12000);

		bar.findViewById(R.id.zoom).performClick();
		Intent full = shadowOf(reader).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(path, full.getStringExtra("video_url"));
		assertEquals(201, full.getIntExtra("pluginId", 0));
		assertTrue(full.getBooleanExtra("is_playing", false));
		assertEquals(12000, full.getIntExtra("position", 0));
		// Going full screen is expected to stop the page's own VideoView and show the cover again,
		// so only one of the two players runs.
		assertFalse("the page's player stops", video.isPlaying());
		assertEquals(View.VISIBLE, cover.getVisibility());

		// The started intent is replayed into a new VideoActivity. Once prepared, its video must
		// resume at 12000, and the zoom button there must finish the screen.
		VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, full).setup().get();
		VideoView fullVideo = prepared(screen.getWindow().getDecorView());
		assertTrue(fullVideo.isPlaying());
		assertEquals(12000, fullVideo.getCurrentPosition());
		PluginBook.find(screen.getWindow().getDecorView(), BarController.class).findViewById(R.id.zoom)
				.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theBarGivesTheThumbPointOfATime() throws Exception {
		BarController bar = playingBar(60000);
		SeekBar seek = (SeekBar) bar.findViewById(R.id.seek_bar);
		Point p = bar.getTumbPositionByTimer(30000);
		// At 30 s of 60 s the thumb is halfway along the track. x is the seek bar's left padding
		// plus half the width between the two paddings, using int division. y is the bar's height
		// minus half the seek bar's height.
		assertEquals(seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2, p.x);
		assertEquals(bar.getHeight() - seek.getHeight() / 2, p.y);
	}

	@Test
	public void theThumbPointOfAFourHourVideosEndIsTheTracksEnd() throws Exception {
		BarController bar = playingBar(4 * 3600000);
		SeekBar seek = (SeekBar) bar.findViewById(R.id.seek_bar);
		// Four hours is 14,400,000 ms. Multiplying that by a track only 150 px wide already
		// exceeds the int limit of 2,147,483,647, yet the thumb at the very end must land on the
		// track's right end: width minus right padding.
		assertEquals(seek.getWidth() - seek.getPaddingRight(), bar.getTumbPositionByTimer(4 * 3600000).x);
	}

	@Test
	public void aBarLaidOutNarrowThenWideShowsItsSeekBarAgain() throws Exception {
		BarController bar = playingBar(60000);
		// Laid out 200 px wide, the bar is expected to hide its seek bar. Widened to 400 px, it
		// must show the seek bar and both time labels again.
		bar.layout(0, 0, 200, bar.getHeight());
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.seek_bar).getVisibility());
		bar.layout(0, 0, 400, bar.getHeight());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.seek_bar).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.currenttime).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.alltime).getVisibility());
	}

	@Test
	public void aDetachedBarStopsFollowingTheVideoUntilItIsAttachedAgain() throws Exception {
		BarController bar = playingBar(60000);
		VideoPlayer player = (VideoPlayer) bar.getParent();
		TextView time = (TextView) bar.findViewById(R.id.currenttime);
		// While detached, the bar must not update its current-time label. It keeps 00:00 even
		// after the video seeks to 30 s and a second passes.
		player.removeView(bar);
		PluginBook.find(player, VideoView.class).seekTo(30000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00", time.getText().toString());

		// Once the bar is reattached, one second of looper time must bring the label to 00:30, the
		// mm:ss form of 30000 ms.
		player.addView(bar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:30", time.getText().toString());
	}
}
