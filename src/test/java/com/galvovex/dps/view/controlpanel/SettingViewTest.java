/*
 * Checks the control panel's settings dialog on HomeActivity after logging in to a port with no
 * listener. openSettings builds a new home screen, opens the panel's bar and clicks its settings
 * cell. turn drags a minute wheel up by whole rows. One test sets auto sync with a 25 minute
 * period and reads it back from the "data" preferences and from a newly opened dialog. The other
 * checks the brightness slider on a dialog opened a second time.
 */
package com.galvovex.dps.view.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.WheelView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingViewTest {
	private Application app = RuntimeEnvironment.getApplication();

	/**
	 * The panel's settings keep the auto-sync choice and its period, set on the minute wheels
	 * (tens and ones): saved when done, shown when the settings are opened again on a new screen.
	 */
	@Test
	public void autoSyncChoiceAndPeriodAreSaved() throws Exception {
		// ServerSocket(0) binds a free port, and closing it leaves that port with no listener for
		// the login address.
		ServerSocket socket = new ServerSocket(0); // a learning centre that is not running
		LicensedClient.logIn(app, "127.0.0.1:" + socket.getLocalPort(), "s1", 1);
		socket.close();
		Dialog settings = openSettings();
		((CheckBox) settings.findViewById(R.id.cbx_auto_sync)).setChecked(true);
		// The tens wheel moves from 1 to 2 and the ones wheel from 0 to 5, so the period is 2 * 10
		// + 5 = 25 minutes.
		turn((WheelView) settings.findViewById(R.id.wheelview_ten_bit), 2 - 1); // from 10 minutes
		turn((WheelView) settings.findViewById(R.id.wheelview_single_bit), 5);
		settings.findViewById(R.id.img_setting_complete).performClick();
		SharedPreferences prefs = app.getSharedPreferences("data", Context.MODE_PRIVATE);
		// The value is saved on its own thread, so the key is polled up to 200 times 10 ms, about
		// 2 seconds; -1 means it is not saved yet.
		for (int i = 0; i < 200 && prefs.getInt(SettingView.AUTO_SYNC_DURATION, -1) == -1; i++) {
			Thread.sleep(10); // saved on a thread of its own
		}
		assertEquals(25, prefs.getInt(SettingView.AUTO_SYNC_DURATION, -1));
		assertTrue(prefs.getBoolean(SettingView.AUTO_SYNC_WHEN_INTO_OR_OUT_TEXTBOOK, false));

		Dialog again = openSettings();
		assertTrue(((CheckBox) again.findViewById(R.id.cbx_auto_sync)).isChecked());
		// A new screen's dialog shows the saved period back on the wheels as 2 and 5.
		assertEquals(2, ((WheelView) again.findViewById(R.id.wheelview_ten_bit)).getCurrentItem());
		assertEquals(5, ((WheelView) again.findViewById(R.id.wheelview_single_bit)).getCurrentItem());
	}

	/** Settings opened a second time on a screen: the brightness slider goes where it is moved. */
	@Test
	public void brightnessMovedOnSettingsOpenedAgainTakesEffect() throws Exception {
		ServerSocket socket = new ServerSocket(0); // a learning centre that is not running
		LicensedClient.logIn(app, "127.0.0.1:" + socket.getLocalPort(), "s1", 1);
		socket.close();
		// System brightness is set to 200 before the home screen is built.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		LicensedClient.inFront(app, HomeActivity.class);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Panel panel = new Panel(home);
		panel.tap();
		panel.cell(R.drawable.generalbtn_set_a).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.img_setting_complete).performClick();
		panel.cell(R.drawable.generalbtn_set_a).performClick();
		// The slider is found through the dialog captured on the first opening.
		SeekBar brightness = (SeekBar) settings.findViewById(R.id.seekbar_brightness_control);
		brightness.setProgress(100);
		assertEquals(100, brightness.getProgress());
		// Progress 100 is expected to give a window brightness of 130/255, about 0.51, within
		// 0.001.
		assertEquals(130 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	private Dialog openSettings() {
		// Each call builds a new HomeActivity with its own panel, so settings are always read on a
		// fresh screen.
		LicensedClient.inFront(app, HomeActivity.class);
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Panel panel = new Panel(home);
		panel.tap();
		panel.cell(R.drawable.generalbtn_set_a).performClick();
		// Idling lets the dialog appear before it is taken as the latest dialog.
		Panel.settle();
		return ShadowDialog.getLatestDialog();
	}

	/** Drags the wheel up by {@code rows} rows (of the three it shows). */
	private static void turn(WheelView wheel, int rows) {
		// The division is done in int before the result becomes float; for example, a height of
		// 150 gives rows of 50.
		float row = wheel.getHeight() / 3;
		long now = SystemClock.uptimeMillis();
		// The drag starts one pixel above the wheel's bottom and moves up by rows times the row
		// height.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, wheel.getHeight() - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, wheel.getHeight() - 1 - rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, wheel.getHeight() - 1 - rows * row, 0));
	}
}
