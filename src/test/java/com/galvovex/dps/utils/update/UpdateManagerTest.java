/*
 * Checks that logging in and opening the login screen offers an app update only after the learning
 * centre's data is changed to name app version 2. checkOnLogin logs in against the rule's host,
 * builds LoginActivity, waits for the update check's threads and then drains the main looper,
 * where any update dialog is shown. The test runs it once on the rule's starting data and expects
 * no dialog. It then writes an apk file, restarts the centre with a version 2 entry that names
 * that file and a log text, and runs it again.
 */
package com.galvovex.dps.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.founderclass.R;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen's update check against the cloud platform. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the login screen and lets its update check run to its answer. */
	private void checkOnLogin() throws Exception {
		// The number passed after the user id is used as it stands; the host and port come from
		// the running rule.
		LicensedClient.logIn(context, lc.hostPort(), "2001", 1);
		Robolectric.buildActivity(LoginActivity.class).setup();
		// The check's threads are found by class name: UpdateManager itself or any class nested in
		// it, such as UpdateManager$1, starts with that name. Each is joined for up to 30 seconds
		// so its answer is posted before the looper is drained.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(UpdateManager.class.getName())) {
				thread.join(30000);
			}
		}
		// The dialog is shown by tasks posted to the main looper, so the looper must be idled
		// before any assertion on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anUpdateIsOfferedOnlyWhenTheDataNamesANewerVersion() throws Exception {
		checkOnLogin();
		// With the starting data, no dialog has been created at all.
		assertEquals(null, ShadowDialog.getLatestDialog());

		// Puts the apk that the new entry names under the rule's data folder; the "apk" text only
		// fills the file.
		FileUtils.writeStringToFile(new File(lc.data(), "app/classroom-2.apk"), "apk", "UTF-8");
		lc.restartWith("\"app\": {\"version\": 1, \"apk\": \"\", \"log\": \"\"}",
				"\"app\": {\"version\": 2, \"apk\": \"app/classroom-2.apk\", \"log\": \"课表可按周查看\"}");
		checkOnLogin();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		// The notice shows the entry's log text in update_msg.
		assertEquals("课表可按周查看", ((TextView) notice.findViewById(R.id.update_msg)).getText().toString());
		notice.findViewById(R.id.update_later).performClick();
		assertFalse(notice.isShowing());
	}
}
