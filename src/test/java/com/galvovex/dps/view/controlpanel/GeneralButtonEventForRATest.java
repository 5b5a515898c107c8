/*
 * Exercises the reader's tools from the general button bar and from the page menus, on the first
 * page of an imported book. drag sends a stroke and drains the main looper, and drawAndSave draws
 * on the open overlay and saves it. records reads page 1's records for user teacher1 by type: 3
 * for annotations, 2 for screen captures and drafts. annotationsShown counts the page's image
 * children that are not plugin views. The tests cover saved annotations shown on the page,
 * captures listed by the screenshot manager, and the laser pen, spotlight, curtain and camera
 * being put on and taken off.
 */
package com.galvovex.dps.view.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.annotation.AnnotationView;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.laserpen.LaserPenView;
import com.galvovex.dps.view.plugins.PluginBook;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.screenshot.CurtainSelectView;
import com.galvovex.dps.view.screenshot.NewSpotlightLayout;
import com.galvovex.dps.view.screenshot.ScreenShotManager;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reader's tools: the general button bar's (GeneralButtonEventForRA) and the page menus'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GeneralButtonEventForRATest {

	private File book;
	private ReaderActivity reader;

	@Before
	public void openTheFirstPage() throws Exception {
		// The imported book's file name serves as the book id in records.
		book = PluginBook.importBook(null);
		reader = PluginBook.openReader(book, 0);
	}

	/**
	 * The steps are 10 ms apart, and the looper is idled so that work the touches posted has run
	 * before any assertion.
	 */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The annotation overlay now open on the page: draws a stroke and saves it. */
	private void drawAndSave(ReaderLayout page) {
		// Idling first lets the overlay opened by the preceding tap be added before it is searched
		// for.
		ShadowLooper.idleMainLooper();
		drag(PluginBook.find(page, AnnotationView.class), 100, 100, 300, 200);
		page.findViewById(R.id.saveAndQuiteBtn).performClick();
		ShadowLooper.idleMainLooper();
		assertNull("the overlay is gone", PluginBook.find(page, AnnotationView.class));
	}

	private List<EducationRecord> records(int type) {
		EducationRecord key = new EducationRecord();
		key.setUserId("teacher1");
		key.setBookId(book.getName());
		// Page number 1 is the first page, which the reader opened at index 0.
		key.setPageNum(1);
		key.setRecordType(type);
		return EducationRecordManager.getEducationRecordInPage(reader, key);
	}

	private int annotationsShown(ReaderLayout page) {
		int shown = 0;
		for (int i = 0; i < page.getChildCount(); i++) {
			// the page's plugin views aside (its frame sequence is an image too)
			if (page.getChildAt(i) instanceof ImageView && !(page.getChildAt(i) instanceof PluginView)) {
				shown++;
			}
		}
		return shown;
	}

	@Test
	public void anAnnotationDrawnFromTheBarOrTheBottomMenuIsSavedAndShownOnThePage() {
		ReaderLayout page = reader.getReaderLayout();
		// Before anything is drawn, the page shows no annotation image.
		assertEquals(0, annotationsShown(page));
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_notes_a);
		drawAndSave(page);
		assertEquals(1, records(3).size());
		// Each saved annotation adds one image child to the page.
		assertEquals(1, annotationsShown(page));

		reader.mPageMenu.show();
		// The bottom menu's annotation button opens the same overlay, so the count rises to 2
		// records and 2 images.
		reader.mPageMenu.getPageBottomMenu().btnAnnotation.performClick();
		drawAndSave(page);
		assertEquals(2, records(3).size());
		assertEquals(2, annotationsShown(page));
	}

	@Test
	public void theScreenARegionOfItAndTheDraftBoardAreCapturedAndListedByTheManager() {
		ReaderLayout page = reader.getReaderLayout();
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_screen_a);
		// The screen button captures at once, with no further touch.
		assertEquals(1, records(2).size());

		PluginBook.tapBarButton(reader, R.drawable.generalbtn_printscreen_a);
		ScreenShotSelectView region = PluginBook.find(reader.getParentLayout(), ScreenShotSelectView.class);
		// Dragging from (300,200) to (500,300) on the region selector captures that region as a
		// second type 2 record.
		drag(region, 300, 200, 500, 300);
		assertEquals(2, records(2).size());
		// A second tap on the same cell removes the region selector.
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_printscreen_a);
		assertNull(PluginBook.find(reader.getParentLayout(), ScreenShotSelectView.class));

		PluginBook.tapBarButton(reader, R.drawable.generalbtn_draft_a);
		drawAndSave(page);
		// The saved draft is a third type 2 record.
		assertEquals(3, records(2).size());
		assertEquals("the draft is not an annotation of the page", 0, records(3).size());

		reader.mPageMenu.show();
		reader.mPageMenu.getPageTopMenu().findViewById(R.id.screenShotManager).performClick();
		ScreenShotManager manager = PluginBook.find(reader.getWindow().getDecorView(), ScreenShotManager.class);
		ListView list = (ListView) manager.findViewById(R.id.screenshot_listView);
		// The manager's list holds all three type 2 captures.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void theLaserPenSpotlightAndCurtainCoverThePageUntilTheirButtonIsTappedAgain() {
		ReaderLayout page = reader.getReaderLayout();
		// The pen covers the page: its layout width equals the page's width.
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_pen_a_un);
		LaserPenView pen = PluginBook.find(page, LaserPenView.class);
		assertEquals(page.getWidth(), pen.getLayoutParams().width);
		long t = SystemClock.uptimeMillis();
		assertTrue("the pen takes the page's touches",
				pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0)));
		// With the pen on, the cell is tapped by generalbtn_pen_a, its other drawable, and this
		// takes the pen off.
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_pen_a);
		assertNull(PluginBook.find(page, LaserPenView.class));

		PluginBook.tapBarButton(reader, R.drawable.generalbtn_spot_a);
		assertNotNull(PluginBook.find(page, NewSpotlightLayout.class));
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_curtain_a);
		assertNotNull(PluginBook.find(page, CurtainSelectView.class));
		// Spotlight and curtain are on together; each is removed by tapping its cell under its
		// _open drawable.
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_spot_a_open);
		assertNull(PluginBook.find(page, NewSpotlightLayout.class));
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_curtain_a_open);
		assertNull(PluginBook.find(page, CurtainSelectView.class));
	}

	@Test
	public void theBottomMenusLaserPenCoversThePageUntilItIsTappedAgain() {
		ReaderLayout page = reader.getReaderLayout();
		reader.mPageMenu.show();
		View pen = reader.mPageMenu.getPageBottomMenu().findViewById(R.id.btn_laserpen);
		pen.performClick();
		// The bottom menu's button puts a page-wide pen on, and clicking it again takes it off.
		assertEquals(page.getWidth(), PluginBook.find(page, LaserPenView.class).getLayoutParams().width);
		pen.performClick();
		assertNull(PluginBook.find(page, LaserPenView.class));
	}

	@Test
	public void theBottomMenusAndThePanelsLaserPenPutOnePenOnThePageAndEitherTakesItOff() {
		ReaderLayout page = reader.getReaderLayout();
		reader.mPageMenu.show();
		View pen = reader.mPageMenu.getPageBottomMenu().findViewById(R.id.btn_laserpen);
		// the bottom menu's pen, then the panel's: the panel's cell takes it off
		pen.performClick();
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_pen_a_un);
		assertNotNull(PluginBook.find(page, LaserPenView.class));
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_pen_a);
		assertNull(PluginBook.find(page, LaserPenView.class));
		pen.performClick();
		// the panel's pen, then the bottom menu's: the bottom menu's button takes it off
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_pen_a_un);
		pen.performClick();
		// After the panel's tap and one click on the bottom menu's button, the page still holds a
		// pen, and the next click takes it off.
		assertNotNull(PluginBook.find(page, LaserPenView.class));
		pen.performClick();
		assertNull(PluginBook.find(page, LaserPenView.class));
	}

	@Test
	public void aSpotlightLitCellTakesItOffItsPageAfterAPageTurn() throws Exception {
		// The first page's layout is kept so it can be searched after the page turn.
		ReaderLayout first = reader.getReaderLayout();
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_spot_a);
		reader.mPageMenu.show();
		reader.mPageMenu.getPageBottomMenu().findViewById(R.id.nextpage).performClick();
		ReaderBook.shown(reader, 1);
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_spot_a_open);
		// Tapping the lit cell on the second page still removes the spotlight from the first
		// page's layout.
		assertNull(PluginBook.find(first, NewSpotlightLayout.class));
	}

	@Test
	public void afterADraftIsSavedTheCameraCellTakesAPictureToDrawOn() {
		ReaderLayout page = reader.getReaderLayout();
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_draft_a);
		drawAndSave(page);
		// External storage is set as mounted before the camera cell is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PluginBook.tapBarButton(reader, R.drawable.generalbtn_camera_a);
		assertNotNull(PluginBook.find(page, AnnotationView.class));
		// The camera cell opens a drawing overlay on the page and a popup holding the
		// picture_capture view.
		assertNotNull(shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.picture_capture));
	}
}
