/*
 * Robolectric test that inflates the material layout in a bare Activity and opens its sliding
 * drawer before any layout pass has run. It then drives the drawer with synthetic taps on its
 * handle and, after each slide, checks whether the content is visible and where the handle sits.
 */
package com.galvovex.dps.base.home.testandhomework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.dps.founderclass.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiDirectionSlidingDrawerTest {
	/**
	 * MaterialView's left-to-right drawer, opened as MaterialView does (open() before layout),
	 * shows its 220 wide list beside the handle; a tap on the handle slides it shut behind the
	 * left edge; another opens it.
	 */
	@Test
	public void openThenTapsOnTheHandleCloseAndOpen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.material);
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) activity.findViewById(R.id.sliding_drawer);
		View handle = activity.findViewById(R.id.handle);
		View content = activity.findViewById(R.id.content);
		// open() is called before the main looper has run, so the open state has to survive the
		// first layout; idling the looper runs that layout and any posted work before the checks.
		drawer.open();
		shadowOf(Looper.getMainLooper()).idle();
		float density = activity.getResources().getDisplayMetrics().density;

		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(0, content.getLeft());
		// The list is 220 dp wide and the handle sits just right of it, so its left edge in pixels
		// is 220 times the density, rounded: 220 at density 1, 330 at density 1.5.
		assertEquals(Math.round(220 * density), handle.getLeft());

		tap(drawer, handle);
		// Advancing the looper clock by 500 ms lets the slide finish before the drawer's end state
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(0, handle.getLeft());

		tap(drawer, handle);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(Math.round(220 * density), handle.getLeft());
	}

	/**
	 * Sends a down and an up 50 ms apart at one point, 10 px inside the handle's top-left corner,
	 * straight to the drawer's touch dispatch. The point is taken from the handle's current
	 * position, so a tap follows the handle after it moves.
	 */
	private static void tap(View drawer, View handle) {
		float x = handle.getLeft() + 10;
		float y = handle.getTop() + 10;
		long now = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
