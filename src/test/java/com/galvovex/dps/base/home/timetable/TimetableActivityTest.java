/*
 * Robolectric tests of the timetable screen in a 1280x800 landscape configuration, run against
 * LearningCentreRule's server. setUp logs in as 2001, stores the sample class, opens the timetable
 * through the Intent the home screen starts, selects 1班 in the class spinner and waits until
 * lessons are drawn. The tests read cells by period row and weekday view id. They click cells to
 * get either the unpublished dialog or a started CourseActivity Intent, and they pick a day in
 * another month in the calendar popup, then wait for that week to reach the database. The last
 * test restarts the server with a changed reply and rebuilds the screen itself.
 */
package com.galvovex.dps.base.home.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.base.home.timetable.course.CourseActivity;
import com.galvovex.dps.db.business.TimetableSQLiteData;
import com.galvovex.dps.founderclass.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The week's timetable from the learning centre, other weeks, and a course opened from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TimetableActivityTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	/**
	 * The application context is shared by login, the database reader and the string lookups.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set in setUp and set again by the last test; the helpers below always read these fields, so
	 * they follow whichever screen was built last.
	 */
	private Activity timetable;
	private ListView lessons;

	@Before
	public void setUp() throws Exception {
		LicensedClient.logIn(context, lc.hostPort(), "2001", 1);
		LearningCentreRule.sampleClass(context, "2001");
		LicensedClient.inFront(context, HomeActivity.class);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.img_mytimetable).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		LicensedClient.inFront(context, TimetableActivity.class);
		timetable = Robolectric.buildActivity(TimetableActivity.class, open).setup().get();
		lessons = (ListView) timetable.findViewById(R.id.lvTimetable);
		Spinner classes = (Spinner) timetable.findViewById(R.id.class_spinner);
		// The loop does not stop at a match, so the last 1班 found is selected; with no match the
		// spinner keeps its default.
		for (int i = 0; i < classes.getCount(); i++) { // the sample school's class 1 of 七年级
			if ("1班".equals(classes.getItemAtPosition(i))) {
				classes.setSelection(i);
			}
		}
		waitForLessons();
	}

	/** Waits until the table is drawn with this week's first lesson in it. */
	private void waitForLessons() throws Exception {
		// Waits until no progress dialog is showing, the list has more than two rows and Monday's
		// first cell has text. The list can draw rows before data arrives, so without the text
		// check the tests would read empty cells.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing())
						&& lessons.getChildCount() > 2 && cell(0, R.id.tv1).getText().length() > 0;
			}
		});
	}

	/**
	 * period is an index among the rows currently laid out, since getChildAt sees only child views
	 * that exist; dayId picks the weekday column, tv1 being Monday.
	 */
	private TextView cell(int period, int dayId) {
		return (TextView) lessons.getChildAt(period).findViewById(dayId);
	}

	@Test
	public void thisWeeksLessonsAreShownAndAnUnpublishedOneSaysSo() throws Exception {
		// Expected pattern: Chinese on Monday, Wednesday and Friday; maths on Tuesday and
		// Thursday, in the periods given by the first argument.
		assertEquals("语文", cell(0, R.id.tv1).getText().toString()); // Monday, first period
		assertEquals("数学", cell(1, R.id.tv2).getText().toString());
		assertEquals("语文", cell(0, R.id.tv3).getText().toString());
		assertEquals("数学", cell(2, R.id.tv4).getText().toString());
		assertEquals("语文", cell(1, R.id.tv5).getText().toString());
		// Tuesday's first period is empty, so an empty cell renders as an empty string.
		assertEquals("", cell(0, R.id.tv2).getText().toString());
		// No toast may have appeared while the week loaded.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Tuesday's second-period maths lesson is the unpublished one in the sample data.
		cell(1, R.id.tv2).performClick();
		// Waits only while a progress dialog is the latest one; whatever dialog replaces it is
		// expected to carry the unpublished message.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog unpublished = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.course_unpublished), shadowOf(unpublished).getMessage().toString());
	}

	@Test
	public void anotherWeekIsChosenOnTheCalendarAndFetched() throws Exception {
		// The button opens a popup whose content is the calendar; its child 0 is a bar whose child
		// 2 moves to the next month.
		timetable.findViewById(R.id.ibChooseDate).performClick();
		ViewGroup calendar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick(); // next month
		View day15 = null;
		// Day rows begin at child 2. The null check keeps the first 15 found, so a second 15 in a
		// later row could never be chosen.
		for (int week = 2; week < calendar.getChildCount(); week++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(week);
			for (int day = 0; day < 7; day++) {
				if (day15 == null && "15".equals(((TextView) row.getChildAt(day)).getText().toString())) {
					day15 = row.getChildAt(day);
				}
			}
		}
		day15.performClick();
		// The day view's tag holds its time in milliseconds; the date label must show that time
		// formatted as yyyy/MM/dd.
		long chosen = (Long) day15.getTag();
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(chosen),
				((TextView) timetable.findViewById(R.id.tvDate)).getText().toString());
		final TimetableSQLiteData stored = new TimetableSQLiteData(context);
		final Calendar week = Calendar.getInstance();
		week.setTimeInMillis(chosen);
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The Calendar holds exactly the chosen time; the wait ends once the database
				// holds five timetable entries for it.
				return stored.getTimetablesFromDB(week.getTimeInMillis()).size() == 5;
			}
		});
		// Once stored, the week is redrawn; its Monday first period is again 语文.
		waitForLessons();
		assertEquals("语文", cell(0, R.id.tv1).getText().toString());
	}

	@Test
	public void aPublishedLessonOpensItsCourse() throws Exception {
		// A published lesson starts an activity after its course has been fetched; peek waits for
		// the Intent without consuming it, and the next call takes it.
		cell(0, R.id.tv1).performClick();
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(timetable).peekNextStartedActivity() != null;
			}
		});
		Intent course = shadowOf(timetable).getNextStartedActivity();
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		// These extras are the ones CourseActivityTest passes by hand when it opens course 501.
		assertEquals("501", course.getStringExtra("courseId"));
		assertEquals("第一课 春", course.getStringExtra("course_name"));
		assertEquals("sample", course.getStringExtra("teaching_resource_textbook_ids"));
		assertEquals("601,602", course.getStringExtra("ematerial_ids"));
	}

	/** A published lesson whose course has an empty name still opens the course. */
	@Test
	public void aLessonOfACourseWithoutANameOpensItsCourse() throws Exception {
		// Restarts the rule's server with the course name in its reply replaced by an empty
		// string; login repeats against lc.hostPort() from after the restart.
		lc.restartWith("\"name\": \"第一课 春\"", "\"name\": \"\"");
		LicensedClient.logIn(context, lc.hostPort(), "2001", 1);
		LicensedClient.inFront(context, TimetableActivity.class);
		// Built without an Intent or the home screen; the sample class stored in setUp is still in
		// place.
		timetable = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		lessons = (ListView) timetable.findViewById(R.id.lvTimetable);
		Spinner classes = (Spinner) timetable.findViewById(R.id.class_spinner);
		for (int i = 0; i < classes.getCount(); i++) {
			if ("1班".equals(classes.getItemAtPosition(i))) {
				classes.setSelection(i);
			}
		}
		waitForLessons();
		cell(0, R.id.tv1).performClick();
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(timetable).peekNextStartedActivity() != null;
			}
		});
		Intent course = shadowOf(timetable).getNextStartedActivity();
		assertEquals("501", course.getStringExtra("courseId"));
		// An empty course name passes through as an empty string, not null.
		assertEquals("", course.getStringExtra("course_name"));
	}
}
