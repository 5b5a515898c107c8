/*
 * Checks the annotation helper that serves a web page. The factory gives a JSAnnotationHelper over
 * a FrameLayout, and open takes a listener that records its close arguments. A stroke followed by
 * save closes it as painted and with no image. getBitmap then returns the drawing scaled as PNG
 * bytes, and the strokes text from getShapes reopens an equal drawing in a new helper.
 */
package com.galvovex.dps.view.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.founderclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSAnnotationHelperTest {

	@Test
	public void theWebPageGetsTheDrawingAndItsStrokesBackAndCanReopenThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		JSAnnotationHelper helper = (JSAnnotationHelper) AnnotationFactory.getJSAnnotationHelper(
				activity, frame);
		// Slot 0 marks that onClose ran, slot 1 holds isPainted and slot 2 holds hasImage. An
		// array is used because the anonymous listener can only write through a final reference.
		final boolean[] closed = new boolean[3];
		helper.open(new OnCloseListener() {
			public void onClose(boolean isPainted, boolean hasImage) {
				closed[0] = true;
				closed[1] = isPainted;
				closed[2] = hasImage;
			}
		});
		// The drawing takes the frame's 400x300 size, which the scaled bitmap below is checked
		// against.
		frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		frame.layout(0, 0, 400, 300);
		long t = SystemClock.uptimeMillis();
		helper.mPaintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		helper.mPaintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 90, 50, 0));
		helper.mPaintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 50, 0));
		helper.mButtons.findViewById(R.id.saveAndQuiteBtn).performClick();
		assertTrue(closed[0] && closed[1] && !closed[2]);

		// Scale 1/2 turns 400x300 into 200x150.
		byte[] png = helper.getBitmap(1F / 2);
		Bitmap half = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(200, half.getWidth());
		assertEquals(150, half.getHeight());

		String shapes = helper.getShapes();
		JSAnnotationHelper again = new JSAnnotationHelper(activity, frame);
		// Reopens from the shapes text with no close listener, and getShapes then gives back the
		// same text.
		again.open(shapes, null);
		assertTrue(again.mPaintView.isPainted());
		assertEquals(shapes, again.getShapes());
	}
}
