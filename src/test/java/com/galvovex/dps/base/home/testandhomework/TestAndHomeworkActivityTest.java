package com.galvovex.dps.base.home.testandhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.founderclass.R;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TestAndHomeworkActivityTest {
	/**
	 * My tests on an old learning centre: the disciplines' drawer starts open over the first one's
	 * tests; picking another loads its tests; a tap on the handle slides the drawer shut.
	 */
	@Test
	public void disciplineDrawerPicksTheTestsShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServerSocket socket = new ServerSocket(0); // an old learning centre (the licence has no version), not running
		LicensedClient.logIn(app, "127.0.0.1:" + socket.getLocalPort(), "s1", 1);
		socket.close();
		DisciplineSQLiteData disciplines = new DisciplineSQLiteData(app);
		disciplines.insertDiscipline(new Discipline("d1", "语文", ""));
		disciplines.insertDiscipline(new Discipline("d2", "数学", ""));
		LicensedClient.inFront(app, TestAndHomeworkActivity.class);
		Activity tests = Robolectric.buildActivity(TestAndHomeworkActivity.class,
				new Intent().putExtra("type", TestAndHomeworkActivity.TYPE_TEST)).setup().get();
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) tests.findViewById(R.id.homework_test_sliding_drawer);
		View content = tests.findViewById(R.id.content);
		WebView page = find((ViewGroup) tests.findViewById(R.id.display_area));
		assertEquals(View.VISIBLE, content.getVisibility());
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/admin/quiz/clientindex/dname/语文"));

		ListView list = (ListView) tests.findViewById(R.id.test_homework_discipline_list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/admin/quiz/clientindex/dname/数学"));

		View handle = tests.findViewById(R.id.handle);
		long now = SystemClock.uptimeMillis();
		float x = handle.getLeft() + 10;
		float y = handle.getTop() + 10;
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, content.getVisibility());
	}

	private static WebView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) {
				return (WebView) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}
}
