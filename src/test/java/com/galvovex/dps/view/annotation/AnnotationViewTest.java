/*
 * Checks AnnotationView's eraser, its JSON saving and loading, and its touch handling with drawing
 * off. stroke sends down, move and up straight to onTouchEvent, so no layout is needed. A
 * rectangle from (100,100) to (300,300) and a line from (400,100) to (500,100) are drawn. The
 * rectangle is erased only where its outline is touched, and the line is then erased after a
 * reload. A text that is not strokes loads as nothing painted.
 */
package com.galvovex.dps.view.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnnotationViewTest {

	private static void stroke(AnnotationView view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void theEraserTakesOnlyTheStrokesItTouchesAndTheRestSurviveSavingAndLoading() {
		AnnotationView view = new AnnotationView(RuntimeEnvironment.getApplication());
		view.setShape(AnnotationView.RECT);
		stroke(view, 100, 100, 300, 300);
		view.setShape(AnnotationView.LINE);
		stroke(view, 400, 100, 500, 100);
		String both = view.toJson();

		view.setEraser(true);
		stroke(view, 200, 200, 210, 210); // inside the rectangle, far from its outline
		// The JSON is unchanged, so a touch inside the rectangle but away from its outline removes
		// nothing.
		assertEquals(both, view.toJson());
		stroke(view, 305, 200, 305, 220); // on its right side
		String lineOnly = view.toJson();
		assertFalse(lineOnly.equals(both));

		AnnotationView reopened = new AnnotationView(RuntimeEnvironment.getApplication());
		reopened.fromJson(lineOnly);
		reopened.setEraser(true);
		// The point (450,105) lies 5 px below the loaded line and erases it, so strokes read from
		// JSON are hit-tested like drawn ones.
		stroke(reopened, 450, 105, 450, 105);
		assertFalse(reopened.isPainted());

		reopened.fromJson("not strokes");
		assertFalse(reopened.isPainted());
		reopened.fromJson(both);
		assertTrue(reopened.isPainted());
		// With drawing off, onTouchEvent returns false for a down event, leaving the touch to the
		// views beneath.
		reopened.setDrawing(false);
		assertFalse("with drawing off the page takes the touch", reopened.onTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}
}
