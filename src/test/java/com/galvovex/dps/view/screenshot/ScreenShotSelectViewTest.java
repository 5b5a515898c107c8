/*
 * Saves page captures through ScreenShotSelectView and lists them in ScreenShotManager. A capture
 * is either the whole decor view or a region dragged out on a still. Each test writes a fresh user
 * id and book b1 into the data preferences, and lays the decor out at 800 by 600 so captures have
 * a known size. captures() reads back the page 3 records with record type 2, the type these
 * captures are expected to carry.
 */
package com.galvovex.dps.view.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenShotSelectViewTest {
	/** The app keeps its database open from test to test: each test is another user. */
	private final String user = UUID.randomUUID().toString();
	private Activity activity;
	private FrameLayout screen;
	private View decor;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The view under test reads user_id and bookID from this preferences file. The user id
		// decides the folder a capture goes to, as the file path assert shows.
		activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("user_id", user)
				.putString("bookID", "b1").commit();
		screen = new FrameLayout(activity);
		activity.setContentView(screen);
		decor = activity.getWindow().getDecorView();
		// An exact 800 by 600 measure and layout give the decor a size without a real screen, and
		// the 800 px width assert relies on it.
		decor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 800, 600);
	}

	private List<EducationRecord> captures() {
		EducationRecord key = new EducationRecord();
		key.setUserId(user);
		key.setBookId("b1");
		key.setPageNum(3);
		key.setRecordType(2);
		return EducationRecordManager.getEducationRecordInPage(activity, key);
	}

	@Test
	public void theWholeScreenIsSavedAsAScreenCaptureOfThePage() {
		ScreenShotSelectView view = new ScreenShotSelectView(activity, screen, null);
		view.setPageNum(3);
		view.shotScreen(decor);

		List<EducationRecord> saved = captures();
		assertEquals(1, saved.size());
		EducationRecord record = saved.get(0);
		// The capture is expected at EDUCATIONRECORDPATH, then the user, then the record id, then
		// preview.png, so each record gets its own folder.
		assertEquals(Constant.EDUCATIONRECORDPATH + user + "/" + record.getId() + "/preview.png",
				record.getFilePath());
		assertEquals(800, BitmapFactory.decodeFile(record.getFilePath()).getWidth());
		assertNull("the view leaves its parent", view.getParent());
	}

	@Test
	public void aRegionDraggedOutOnTheStillIsSavedAndATapIsNot() {
		ScreenShotSelectView view = new ScreenShotSelectView(activity, screen, null);
		view.setPageNum(3);
		// shotPicBefore is expected to take the still and return true. The decor is then laid out
		// again at 800 by 600 before touches are sent.
		assertTrue(view.shotPicBefore(decor));
		decor.layout(0, 0, 800, 600);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
		// A move of only 2 by 1 px, from (50, 60) to (52, 61), counts as a tap and must save
		// nothing.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 52, 61, 0));
		assertTrue(captures().isEmpty());

		// The drag runs up and left from (250, 160) to (50, 60), giving a 200 by 100 region. The
		// corners are ordered whichever way the drag goes.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 160, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 60, 0));
		List<EducationRecord> saved = captures();
		assertEquals(1, saved.size());
		assertEquals(200, BitmapFactory.decodeFile(saved.get(0).getFilePath()).getWidth());
		assertEquals(100, BitmapFactory.decodeFile(saved.get(0).getFilePath()).getHeight());
	}

	@Test
	public void theManagerListsThePagesCapturesOnly() {
		// Two full-screen captures of page 3 give the manager's list a known count of 2.
		for (int i = 0; i < 2; i++) {
			ScreenShotSelectView view = new ScreenShotSelectView(activity, screen, null);
			view.setPageNum(3);
			view.shotScreen(decor);
		}
		ScreenShotManager manager = new ScreenShotManager(activity, 3);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.screenshotmanager_view, null);
		manager.addView(layout);
		// The inflated layout is added to the manager and then passed in, so the list and exit
		// button can be found in it.
		manager.InitScreenShotManager(layout);
		ListView list = (ListView) layout.findViewById(R.id.screenshot_listView);
		assertEquals(2, list.getAdapter().getCount());

		// Moving to page 4, which has no captures, and reloading must leave the same adapter
		// empty.
		manager.setPageNum(4);
		manager.reLoadImages_PageChange();
		assertEquals(0, list.getAdapter().getCount());

		layout.findViewById(R.id.screenshot_exitbtn).performClick();
		assertEquals(View.GONE, manager.getVisibility());
	}
}
