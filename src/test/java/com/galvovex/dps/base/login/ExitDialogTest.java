/*
 * Checks that confirming the exit dialog raised by Back on the login screen ends the process with
 * status 0, finishes the login activity and blanks the stored user name and password. A student is
 * logged in against the rule's learning centre first, so that there is a stored account to forget.
 * A temporary SecurityManager turns System.exit into a catchable exception, so the JVM running the
 * tests survives the exit.
 */
package com.galvovex.dps.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.founderclass.R;

import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Leaving the app from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	@Test
	public void exitForgetsTheStoredAccountAndEndsTheProcess() {
		Context context = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(context, lc.hostPort(), "2001", 1);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back is pressed before the security manager is installed, and the dialog it opens is the
		// latest one, which the click below finds.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() { // the test's JVM stays; the exit is seen
			// Every other permission check is allowed, so only the exit is intercepted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message so that the catch can check it was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.exitout_ok_btn).performClick();
			// Reached only if the click returned without calling System.exit.
			fail("the process goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored however the click ends, so the intercept does not
			// outlive this test.
			System.setSecurityManager(system);
		}
		assertTrue(login.isFinishing());
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Exit leaves the keys present but empty; if they had been removed, getString would return
		// the null default and fail this check.
		assertEquals("", sp.getString("user_name", null));
		assertEquals("", sp.getString("user_password", null));
	}
}
