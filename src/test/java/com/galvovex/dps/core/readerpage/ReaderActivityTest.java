/*
 * Drives a ReaderActivity obtained from ReaderBook in three ways: synthetic touch events,
 * general-button clicks and a teacher sync message. It then checks the page index, the plugins on
 * the page and the rebuilt layouts. Each gesture goes through touch, which builds one MotionEvent,
 * hands it to the activity's dispatchTouchEvent and recycles it. Waiting for a new page goes
 * through ReaderBook.shown, and for zoom through rebuilt. Two tests reset static state in finally
 * blocks: OpenPageCmd.scale and the Client monitor state. This way a failed assertion does not
 * carry a zoomed scale or a locked student into later tests.
 */
package com.galvovex.dps.core.readerpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.cebx.internal.cmd.OpenPageCmd;
import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.core.broadcast.msg.Message;
import com.galvovex.dps.core.broadcast.zmq.ZMQStudentClient;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.controlpanel.GeneralButtonGridView;
import com.galvovex.dps.view.menu.PageBottomMenu;
import com.galvovex.dps.view.plugins.picture.PictureView;
import com.galvovex.dps.view.plugins.quiz.QuizView;
import com.galvovex.dps.view.plugins.video.VideoPlayerView;
import com.galvovex.dps.view.plugins.PluginBook;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reader: turning pages, zoom, and the teacher's page reaching a locked student. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReaderActivityTest {

	@Test
	public void pagesTurnBySwipeAndByTheBottomMenu() throws Exception {
		ReaderActivity reader = ReaderBook.reader(0);
		View pager = reader.getReaderPageView();
		int[] at = new int[2];
		// Window coordinates are used because the events are dispatched to the activity, not to
		// the pager, so each position is offset by the pager's place in the window.
		pager.getLocationInWindow(at);
		int y = at[1] + pager.getHeight() / 2;
		// The swipe starts at 90% of the pager's width; on a 1000-px pager at window x 0, that is
		// x = 900.
		int right = at[0] + pager.getWidth() * 9 / 10;
		long time = SystemClock.uptimeMillis();
		touch(reader, time, MotionEvent.ACTION_DOWN, right, y, time);
		// Eight moves of a tenth of the width each, 20 ms apart, carry the finger from 900 to 100
		// on a 1000-px pager: a right-to-left swipe over 160 ms.
		for (int step = 1; step <= 8; step++) {
			touch(reader, time, MotionEvent.ACTION_MOVE, right - step * pager.getWidth() / 10, y, time + step * 20);
		}
		// The UP lands where the last MOVE did, 20 ms later at time + 180, so the gesture ends
		// without a further jump.
		touch(reader, time, MotionEvent.ACTION_UP, right - 8 * pager.getWidth() / 10, y, time + 180);
		// ReaderBook.shown gives the layout for page 1, and getPageIndex is asserted to be one
		// higher; the same pairing holds after each turn below.
		ReaderLayout page = ReaderBook.shown(reader, 1);
		assertEquals(2, reader.getPageIndex());
		// page 2's plugins: a video, a quiz and a picture
		assertNotNull(PluginBook.find(page, VideoPlayerView.class));
		assertNotNull(PluginBook.find(page, QuizView.class));
		assertNotNull(PluginBook.find(page, PictureView.class));

		// a double tap on the page shows the menus
		int x = at[0] + pager.getWidth() / 4;
		time = SystemClock.uptimeMillis();
		touch(reader, time, MotionEvent.ACTION_DOWN, x, y, time);
		touch(reader, time, MotionEvent.ACTION_UP, x, y, time + 50);
		// The second tap starts 150 ms after the first and uses its own down time, so it is a
		// separate gesture; each tap lasts 50 ms.
		touch(reader, time + 150, MotionEvent.ACTION_DOWN, x, y, time + 150);
		touch(reader, time + 150, MotionEvent.ACTION_UP, x, y, time + 200);
		// The double tap is judged only by the bottom menu becoming visible; its next and previous
		// buttons are then clicked directly, with no touch coordinates.
		PageBottomMenu bottom = reader.mPageMenu.getPageBottomMenu();
		assertEquals(View.VISIBLE, bottom.getVisibility());
		bottom.btnextPage.performClick();
		ReaderBook.shown(reader, 2);
		assertEquals(3, reader.getPageIndex());
		bottom.btprePage.performClick();
		ReaderBook.shown(reader, 1);
		assertEquals(2, reader.getPageIndex());
	}

	@Test
	public void theGeneralButtonsZoomRebuildsThePagesTwiceAsLarge() throws Exception {
		ReaderActivity reader = ReaderBook.reader(1);
		// The video plugin's width before zooming is the reference for both the doubled and the
		// restored width.
		int width = PluginBook.find(reader.getReaderLayout(), VideoPlayerView.class).getLayoutParams().width;
		GeneralButtonGridView buttons = reader.mGeneralButtonBar.getmGridview();
		try {
			// The current layout is kept so that rebuilt can tell the new page from it by
			// identity.
			ReaderLayout page = reader.getReaderLayout();
			buttons.onItemImageClickListenter(R.drawable.generalbtn_amplify_a);
			page = rebuilt(reader, page);
			// The delta of 1 allows rounding in the scaled layout; a width of 320 passes anywhere
			// from 639 to 641.
			assertEquals(2 * width, PluginBook.find(page, VideoPlayerView.class).getLayoutParams().width, 1);
			buttons.onItemImageClickListenter(R.drawable.generalbtn_amplify_a_un);
			// Un-amplifying must restore the original width exactly, with no delta.
			assertEquals(width, PluginBook.find(rebuilt(reader, page), VideoPlayerView.class).getLayoutParams().width);
		} finally {
			// OpenPageCmd.scale is static, so it is set back to 1 even when an assertion fails;
			// otherwise later tests would build zoomed pages.
			OpenPageCmd.scale = 1;
		}
	}

	/** Waits until the current page is built anew. */
	private static ReaderLayout rebuilt(final ReaderActivity reader, final ReaderLayout old) throws Exception {
		// ReaderBook.until polls the condition. The page counts as rebuilt only when it is a
		// different object from old and also reports isInitlized, so a half-built new layout is
		// never returned.
		ReaderBook.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reader.getReaderLayout() != old && reader.getReaderLayout().isInitlized();
			}
		});
		return reader.getReaderLayout();
	}

	@Test
	public void theTeachersPageReachesALockedStudentsReader() throws Exception {
		ReaderActivity reader = ReaderBook.reader(0);
		// A message of type 0, with sync state on and this reader's book id, asks for page number
		// 2.
		Message sync = new Message();
		sync.setType(0);
		sync.setSyncState(true);
		sync.setTextbookID(reader.getBookID());
		sync.setPageNum(2);
		try {
			// The message goes straight to doActionFromTeacher with no network in between. The
			// reader is expected to show page 2 (index 3) and the student to be locked.
			new ZMQStudentClient(reader).doActionFromTeacher(sync);
			ReaderBook.shown(reader, 2);
			assertEquals(3, reader.getPageIndex());
			assertTrue(Client.isStudentLocked());
		} finally {
			// The lock checked above is read through static Client state, so it is reset in
			// finally to keep later tests from starting locked.
			Client.initMonitorState();
		}
	}

	private static void touch(ReaderActivity reader, long down, int action, float x, float y, long time) {
		// Meta state is 0. The activity receives the event, so its own gesture handling sees it,
		// and obtain draws from a pool, which is why the event is recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		reader.dispatchTouchEvent(event);
		event.recycle();
	}
}
