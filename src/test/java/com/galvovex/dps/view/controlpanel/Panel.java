package com.galvovex.dps.view.controlpanel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

/** Test helper: a screen's control panel, the move button and its bar, used as the user uses it. */
public class Panel {
	public GeneralButtonBar bar;
	public GeneralButtonMoveBtn button;

	public Panel(Activity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof GeneralButtonBar) {
				bar = (GeneralButtonBar) child;
			} else if (child instanceof GeneralButtonMoveBtn) {
				button = (GeneralButtonMoveBtn) child;
			}
		}
	}

	/** A tap on the move button: it opens or closes the bar. */
	public void tap() {
		drag(0, 0);
	}

	/** Drags the move button by (dx, dy) and lets it go. */
	public void drag(float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		if (dx != 0 || dy != 0) {
			button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
			settle(); // laid out where the finger left it
		}
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
		settle();
	}

	/** The open bar's cell that shows {@code drawable}, or null. */
	public View cell(int drawable) {
		settle();
		ViewGroup grid = bar.getmGridview();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (cell.getBackground() != null && shadowOf(cell.getBackground()).getCreatedFromResId() == drawable) {
				return cell;
			}
		}
		return null;
	}

	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
