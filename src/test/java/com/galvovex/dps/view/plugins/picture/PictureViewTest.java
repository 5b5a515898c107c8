package com.galvovex.dps.view.plugins.picture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.view.plugins.PluginBook;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A picture the user may drag and scale over the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PictureViewTest {

	private PictureView picture;

	/** One finger, or two: a touch event at the points {x0, y0, x1, y1}. */
	private boolean touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		return picture.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1,
				0, 0, 0, 0));
	}

	/** A tap: whether the picture took it (a tap beside it goes to the page). */
	private boolean hits(float x, float y) {
		boolean taken = touch(MotionEvent.ACTION_DOWN, x, y);
		if (taken) {
			touch(MotionEvent.ACTION_UP, x, y);
		}
		return taken;
	}

	private void pinch(float y, float fromLeft, float fromRight, float toLeft, float toRight) {
		touch(MotionEvent.ACTION_DOWN, fromLeft, y);
		touch(MotionEvent.ACTION_POINTER_DOWN, fromLeft, y, fromRight, y);
		touch(MotionEvent.ACTION_MOVE, toLeft, y, toRight, y);
		touch(MotionEvent.ACTION_POINTER_UP, toLeft, y, toRight, y);
		touch(MotionEvent.ACTION_UP, toLeft, y);
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/**
	 * The sample's 64 x 48 picture, draggable, in a box of the given size at 200, 200 on the third
	 * page, opened in the reader; the box as the page lays it out.
	 */
	private Box showPicture(int width, int height) throws Exception {
		Map<String, byte[]> files = PluginBook.thirdPage("<dict><key>Plugin_Type</key><string>DRAG_AND_DROP</string>"
				+ "<key>ID</key><integer>303</integer><key>Bound_Box</key><string>{{200, 200}, {" + width + ", "
				+ height + "}}</string><key>Image_Loc</key><string>Media/picture.png</string>"
				+ "<key>Need_Drag_Drop</key><true/></dict>");
		ReaderActivity reader = PluginBook.openReader(PluginBook.importBook(files), 2);
		picture = PluginBook.find(reader.getReaderLayout(), PictureView.class);
		return reader.getReaderLayout().getPage().getPlugins().get(0).getBoundBox();
	}

	@Test
	public void thePictureIsDraggedAndScaledUpToItsOwnSizeAndBackWhenScaledTooSmall() throws Exception {
		// a 64 x 48 picture shown at 40 x 30 (the design fits the screen at about 1:1)
		Box box = showPicture(40, 30);
		// a point near the picture's centre
		float x = box.getLeftMargin() + 22;
		float y = box.getTopMargin() + 16;
		assertTrue(hits(x, y));

		drag(x, y, x + 100, y + 50);
		assertFalse(hits(x, y));
		assertTrue(hits(x + 100, y + 50));

		// spread far apart: no larger than the picture itself, 64 wide
		assertFalse(hits(x + 100 + 28, y + 50));
		pinch(y + 50, x + 90, x + 110, x, x + 200);
		assertTrue(hits(x + 100 + 28, y + 50));
		assertFalse(hits(x + 100 + 34, y + 50));

		// pinched to less than nine tenths of its first size, it goes back where it began
		pinch(y + 50, x + 80, x + 120, x + 94, x + 106);
		assertTrue(hits(x, y));
		assertFalse(hits(x + 100, y + 50));
	}

	@Test
	public void aPictureShownLargerThanItsOwnSizeStaysPutWhenSpread() throws Exception {
		// the 64 x 48 picture shown at 80 x 60
		Box box = showPicture(80, 60);
		float x = box.getLeftMargin() + 40;
		float y = box.getTopMargin() + 30;
		drag(x, y, x + 100, y + 50);

		pinch(y + 50, x + 90, x + 110, x + 60, x + 140);
		assertTrue(hits(x + 100 + 36, y + 50));
		assertFalse(hits(x, y));
	}
}
