/*
 * Builds a book whose third page holds one AUDIO plugin, opens it in the reader and works the
 * plugin's icon. A click starts a media player on the imported sound and a second click stops it.
 * A long click opens a popup drawing board, and its save button writes a PNG beside the sound and
 * replaces the icon's bitmap. The sound's duration must be registered with ShadowMediaPlayer
 * before the reader opens. The create listener must be set before the first click, because it only
 * sees players created after it is set.
 */
package com.galvovex.dps.view.plugins.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import touchvg.view.PaintView;

/**
 * A sound on a page: its icon plays it, and a drawing on the icon is kept beside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AudioViewTest {

	@Test
	public void theIconPlaysTheSoundAndADrawingOnItIsSavedBesideIt() throws Exception {
		// The dict puts plugin 301 in a 120 by 120 box at 100, 100 and names its sound and icon by
		// paths inside the book; the same keys are filled in the map below.
		Map<String, byte[]> files = PluginBook.thirdPage("<dict><key>Plugin_Type</key><string>AUDIO</string>"
				+ "<key>ID</key><integer>301</integer><key>Bound_Box</key><string>{{100, 100}, {120, 120}}</string>"
				+ "<key>Audio_Path</key><string>Audio/hello.mp3</string>"
				+ "<key>Play_Icon</key><string>Audio/icon.png</string></dict>");
		// Sixteen zero bytes are enough for the MP3, since the shadow player plays whatever
		// duration is registered for the path.
		files.put("Audio/hello.mp3", new byte[16]);
		files.put("Audio/icon.png", PluginBook.sampleFile("Media/logo.png"));
		File book = PluginBook.importBook(files);
		String sound = new File(book, "Audio/hello.mp3").getPath();
		// The key is the sound's path inside the imported book, the same path the data-source
		// assertion later expects the player to have been given.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Index 2 is the third page, where thirdPage placed the plugin.
		ReaderActivity reader = PluginBook.openReader(book, 2);
		AudioView audio = PluginBook.find(reader.getReaderLayout(), AudioView.class);
		ImageButton icon = PluginBook.find(audio, ImageButton.class);

		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		icon.performClick();
		// Idling lets work posted by the click run before the player is checked.
		ShadowLooper.idleMainLooper();
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(sound), shadowOf(player).getDataSource());
		icon.performClick();
		assertFalse(player.isPlaying());

		// The bitmap is captured first so the last assertion can tell whether the icon's drawable
		// was swapped for a different bitmap object.
		Bitmap before = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		icon.performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View board = popup.getContentView();
		ShadowLooper.idleMainLooper();
		PaintView paint = (PaintView) board.findViewById(R.id.audio_annotation_paintView);
		long t = SystemClock.uptimeMillis();
		// All three events share down time t and draw one stroke from 20, 20 to 120, 90 in the
		// paint view's own coordinates.
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
		paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 90, 0));
		board.findViewById(R.id.audio_annotation_save).performClick();

		assertFalse(popup.isShowing());
		File drawing = new File(book, "Audio/bak_annotation.png");
		assertTrue(drawing.isFile());
		assertNotSame("the icon shows the drawing", before, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}
}
