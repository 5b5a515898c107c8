/*
 * Robolectric tests of the test-and-homework screen, run against the server that
 * LearningCentreRule provides. The first test follows the home screen's homework button to the
 * Intent it starts, builds the screen from that Intent, and reads the page text behind the URL
 * that the shared WebView last loaded, once for the first discipline and once after picking
 * another. The second test opens the screen in test mode without storing the sample class, so no
 * discipline is known.
 */
package com.galvovex.dps.base.home.testandhomework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The homework pages of the learning centre, one per discipline (a learning centre of the first version). */
@RunWith(RobolectricTestRunner.class)
public class TestAndHomeworkActivityTest {
	/**
	 * Each test logs in against this rule's hostPort, so the rule has to be running before either
	 * test body starts.
	 */
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	@Test
	public void homeworkOfEachDisciplineComesFromTheLearningCentre() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(context, lc.hostPort(), "student", 1);
		// Stores the sample class for this user; the second test skips this call and gets an empty
		// discipline list.
		LearningCentreRule.sampleClass(context, "student");
		// Called with the class of the activity about to be built, as before every build in these
		// tests.
		LicensedClient.inFront(context, HomeActivity.class);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.img_myhomework).performClick();
		// The Intent the click started is reused, so the homework screen gets exactly the extras
		// the home screen set.
		Intent open = shadowOf(home).getNextStartedActivity();
		LicensedClient.inFront(context, TestAndHomeworkActivity.class);
		Activity homework = Robolectric.buildActivity(TestAndHomeworkActivity.class, open).setup().get();
		assertEquals("我的作业", ((TextView) homework.findViewById(R.id.tvViewName)).getText().toString());

		// One WebView inside display_area shows every discipline's page, so later reads of its
		// last URL reflect the latest choice.
		WebView web = PluginBook.find(homework.findViewById(R.id.display_area), WebView.class);
		String chinese = LearningCentreRule.page(shadowOf(web).getLastLoadedUrl());
		// The first discipline's homework must include the reading task and leave out the quiz,
		// which counts as a test.
		assertTrue(chinese, chinese.contains("朗读课文"));
		assertFalse(chinese, chinese.contains("第一课小测")); // a test, not homework

		((ListView) homework.findViewById(R.id.test_homework_discipline_list)).performItemClick(null, 1, 1); // 数学
		// Picking list position 1 makes the same WebView load a new URL; the maths page contains
		// 作业 but not the reading task, which shows the page really changed.
		String maths = LearningCentreRule.page(shadowOf(web).getLastLoadedUrl());
		assertTrue(maths, maths.contains("作业"));
		assertFalse(maths, maths.contains("朗读课文"));
	}

	/** Before any discipline is stored the screen still opens, its discipline list empty. */
	@Test
	public void testsOpenBeforeAnyDisciplineIsKnown() {
		Context context = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(context, lc.hostPort(), "student", 1);
		LicensedClient.inFront(context, TestAndHomeworkActivity.class);
		// The type extra is set directly, with no home screen involved; the title 我的测验, not 我的作业,
		// shows that this extra picks the screen's mode.
		Intent open = new Intent(context, TestAndHomeworkActivity.class).putExtra("type", TestAndHomeworkActivity.TYPE_TEST);
		Activity tests = Robolectric.buildActivity(TestAndHomeworkActivity.class, open).setup().get();
		assertEquals("我的测验", ((TextView) tests.findViewById(R.id.tvViewName)).getText().toString());
		// The adapter is present and has zero items, rather than the list having no adapter at
		// all.
		assertEquals(0, ((ListView) tests.findViewById(R.id.test_homework_discipline_list)).getAdapter().getCount());
	}
}
