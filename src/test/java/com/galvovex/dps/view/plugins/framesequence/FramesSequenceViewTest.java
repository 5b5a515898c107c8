package com.galvovex.dps.view.plugins.framesequence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.view.plugins.PluginBook;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The sample book's first page: a frame sequence of red, green, blue and yellow frames, played
 * from a second after the page is shown at two frames a second, and turned by a drag; and a
 * sequence that does not play by itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FramesSequenceViewTest {

	private static final int RED = Color.rgb(220, 40, 40), GREEN = Color.rgb(40, 180, 60),
			BLUE = Color.rgb(40, 80, 220);

	private FramesSequenceView frames;

	@Test
	public void theFramesTurnWithADragPlayOnAndPlayAgainWhenTheReaderComesBack() throws Exception {
		// the book opened from the shelf and the reader on its first page, shown under 100 ms ago
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra("pagerIndex", 0);
		intent.putExtra("bookID", ReaderBook.opened().getStringExtra("bookID"));
		LicensedClient.inFront(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent)
				.setup();
		ReaderActivity reader = controller.get();
		ReaderBook.shown(reader, 0);
		frames = PluginBook.find(reader.getReaderLayout(), FramesSequenceView.class);
		assertEquals(RED, shown());

		// dragged rightwards by three eighths of its width (a frame is a quarter): the next frame
		int[] at = new int[2];
		frames.getLocationInWindow(at);
		float x = at[0] + 10, y = at[1] + frames.getHeight() / 2;
		long time = SystemClock.uptimeMillis();
		touch(reader, time, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 3; i++) {
			touch(reader, time, MotionEvent.ACTION_MOVE, x + i * frames.getWidth() / 8, y);
		}
		touch(reader, time, MotionEvent.ACTION_UP, x + 3 * frames.getWidth() / 8, y);
		assertEquals(GREEN, shown());
		assertEquals(1, reader.getPageIndex());

		// the play steps on 1.5 s after the page was shown, then every 0.5 s, and loops
		idle(1700);
		assertEquals(BLUE, shown());
		idle(1000);
		assertEquals(RED, shown());

		// the reader left, the play stops; back again, it plays on
		controller.pause().stop();
		idle(1000);
		assertEquals(RED, shown());
		controller.restart().start().resume();
		idle(600);
		assertEquals(GREEN, shown());
	}

	@Test
	public void aSequenceThatDoesNotPlayByItselfStaysOnItsFrameWhenTheReaderComesBack() throws Exception {
		ActivityController<ReaderActivity> controller = PluginBook.readerController(PluginBook.importBook(
				PluginBook.thirdPage("<dict><key>Plugin_Type</key><string>CIRCUIT_BROWSE_SCROLL</string>"
						+ "<key>ID</key><integer>9</integer><key>Bound_Box</key><string>{{60, 60}, {240, 180}}</string>"
						+ "<key>Image_Directory</key><string>Media/frames</string>"
						+ "<key>Image_Name</key><string>red.png,green.png</string><key>Speed</key><real>2</real>"
						+ "<key>Auto_Play</key><false/><key>Allow_Tap</key><false/></dict>")), 2);
		frames = PluginBook.find(controller.get().getReaderLayout(), FramesSequenceView.class);
		controller.pause().stop().restart().start().resume();
		idle(700);
		assertEquals(RED, shown());
	}

	/** The colour of the frame shown. */
	private int shown() {
		return ((BitmapDrawable) frames.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void touch(ReaderActivity reader, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		reader.dispatchTouchEvent(event);
		event.recycle();
	}
}
