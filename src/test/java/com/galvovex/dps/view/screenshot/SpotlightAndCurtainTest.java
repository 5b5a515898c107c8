/*
 * Checks two covers laid over a plain 800 by 600 page. The first is a spotlight whose spot is
 * dragged and resized within the page. The second is a pair of curtains whose edges start together
 * in the middle. drag sends one DOWN, MOVE and UP, 10 ms apart. The spotlight comes from
 * getInstance and is dropped with onDestroy so that the next call builds a new one.
 */
package com.galvovex.dps.view.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpotlightAndCurtainTest {
	private Activity activity;
	private FrameLayout page;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		page = new FrameLayout(activity);
		activity.setContentView(page);
	}

	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void spotMovesWithinThePageAndKeepsItsLeastSizeWhenResized() {
		NewSpotlightLayout spotlight = NewSpotlightLayout.getInstance(activity, page, null);
		spotlight.layout(0, 0, 800, 600);
		// A new spot is 200 by 200 and centred on the page: 400 - 100 to 400 + 100 across, and 300
		// - 100 to 300 + 100 down.
		assertEquals(new RectF(300, 200, 500, 400), spotlight.getSpot());

		// Dragged far past the corner, the spot stops flush with the edges, its size unchanged.
		drag(spotlight, 400, 300, 1400, 1300);
		// The 1000 px pull in each direction is cut short so the right edge sits at 800 and the
		// bottom at 600. That leaves the spot at 600 to 800 across and 400 to 600 down.
		assertEquals(new RectF(600, 400, 800, 600), spotlight.getSpot());

		// The left top handle pulled beyond the right bottom corner leaves the least spot.
		drag(spotlight, 600, 400, 790, 590);
		// Pulling the corner at (600, 400) past the opposite one shrinks the spot to MIN_SPOT in
		// both directions, with its right edge kept at 800.
		RectF spot = spotlight.getSpot();
		assertEquals(NewSpotlightLayout.MIN_SPOT, spot.width(), 0.01);
		assertEquals(NewSpotlightLayout.MIN_SPOT, spot.height(), 0.01);
		assertEquals(800, spot.right, 0.01);

		page.removeView(spotlight);
		spotlight.onDestroy();
		// After onDestroy, getInstance must build a new spotlight rather than return the old one.
		assertTrue(NewSpotlightLayout.getInstance(activity, page, null) != spotlight);
	}

	@Test
	public void curtainsOpenFromTheMiddleAndNeverCross() {
		CurtainSelectView curtain = new CurtainSelectView(activity, page, null);
		assertEquals(page, curtain.getParent());
		curtain.layout(0, 0, 800, 600);
		// Both curtain edges start at 300, half of the 600 px height.
		assertEquals(300, curtain.getCurtainTop());
		assertEquals(300, curtain.getCurtainBottom());

		drag(curtain, 400, 290, 400, 100); // above the meeting line: the top curtain
		assertEquals(100, curtain.getCurtainTop());
		assertEquals(300, curtain.getCurtainBottom());

		drag(curtain, 400, 310, 400, 50); // the bottom curtain stops at the top one
		assertEquals(100, curtain.getCurtainBottom());

		drag(curtain, 400, 120, 400, 900); // and goes no lower than the page
		assertEquals(100, curtain.getCurtainTop());
		assertEquals(600, curtain.getCurtainBottom());
	}
}
