package com.galvovex.dps.base.home.testandhomework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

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
	 * A left-to-right drawer opened as its users do (open() before layout) shows its content
	 * beside the handle; a tap on the handle slides it shut, behind the left edge; another opens it.
	 */
	@Test
	public void openThenTapsOnTheHandleCloseAndOpen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.direction, "leftToRight")
				.addAttribute(R.attr.handle, "@id/handle")
				.addAttribute(R.attr.content, "@id/content")
				.build();
		MultiDirectionSlidingDrawer drawer = new MultiDirectionSlidingDrawer(activity, attrs);
		View content = new View(activity);
		content.setId(R.id.content);
		View handle = new View(activity);
		handle.setId(R.id.handle);
		drawer.addView(content);
		drawer.addView(handle, new FrameLayout.LayoutParams(40, 100));
		drawer.onFinishInflate();
		drawer.open();
		FrameLayout root = new FrameLayout(activity);
		root.addView(drawer, new FrameLayout.LayoutParams(300, 400));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(0, content.getLeft());
		assertEquals(260, handle.getLeft());

		tap(drawer, handle);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(0, handle.getLeft());

		tap(drawer, handle);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(260, handle.getLeft());
	}

	private static void tap(View drawer, View handle) {
		float x = handle.getLeft() + 10;
		float y = handle.getTop() + 10;
		long now = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
