/*
 * Tests DateWidget on its own: a listener collects every reported time, and generateContentView is
 * called twice to check that each call gives a new view with no parent. It then taps next month
 * and the 15th, and compares the single report with that day's midnight built from today with
 * Calendar.
 */
package com.galvovex.dps.base.home.timetable.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateWidgetTest {
	/** A tap on the 15th of the next month reports that day's midnight; each popup gets a new, parentless view. */
	@Test
	public void tappedDayIsReported() {
		final List<Long> reported = new ArrayList<Long>();
		DateWidget widget = new DateWidget(RuntimeEnvironment.getApplication());
		// Each dateChange call appends to the list, so its size counts the reports.
		widget.setDateChangeListener(new DateWidget.onDateChange() {
			@Override
			public void dateChange(long time) {
				reported.add(time);
			}
		});
		View first = widget.generateContentView();
		// Giving the first view a parent proves that the second call does not hand back that same,
		// already attached view.
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(first);
		View view = widget.generateContentView();
		assertNotSame(first, view);
		assertNull(view.getParent());

		ViewGroup bar = (ViewGroup) ((ViewGroup) view).getChildAt(0);
		// Child 2 of the top bar steps to the next month, as in the timetable test.
		bar.getChildAt(2).performClick(); // next month
		findText(view, "15").performClick();

		Calendar expected = Calendar.getInstance();
		// Moving to day 1 before adding a month lets the month step start from a day every month
		// has, whatever today is.
		expected.set(Calendar.DAY_OF_MONTH, 1);
		expected.add(Calendar.MONTH, 1);
		expected.set(Calendar.DAY_OF_MONTH, 15);
		expected.set(Calendar.HOUR_OF_DAY, 0);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		// Exactly one report: opening the view and changing the month report nothing.
		assertEquals(1, reported.size());
		assertEquals(expected.getTimeInMillis(), (long) reported.get(0));
	}

	/**
	 * Depth-first search in child order; it returns the first TextView whose text matches, or null
	 * when none does.
	 */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
