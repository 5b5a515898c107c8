package com.galvovex.dps.base.home.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.founderclass.R;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TimetableActivityTest {
	/** The date button opens the month picker; the 15th picked in the next month becomes the day shown. */
	@Test
	public void monthPickerSetsTheDayShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServerSocket socket = new ServerSocket(0); // a learning centre that is not running
		LicensedClient.logIn(app, "127.0.0.1:" + socket.getLocalPort(), "s1", 1);
		socket.close();
		LicensedClient.inFront(app, TimetableActivity.class);
		Activity timetable = Robolectric.buildActivity(TimetableActivity.class).setup().get();

		timetable.findViewById(R.id.ibChooseDate).performClick();
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		View month = picker.getContentView();
		((ViewGroup) ((ViewGroup) month).getChildAt(0)).getChildAt(2).performClick(); // next month
		findText(month, "15").performClick();

		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.MONTH, 1);
		day.set(Calendar.DAY_OF_MONTH, 15);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()),
				((TextView) timetable.findViewById(R.id.tvDate)).getText().toString());
	}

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
