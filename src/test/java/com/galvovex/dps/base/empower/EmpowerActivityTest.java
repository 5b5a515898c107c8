/*
 * Logs in user 1001 with role 0, opens the shelf and follows the intent it starts into
 * EmpowerActivity, then tries to add an institutional account through the login dialog. The server
 * refuses the cloud login. The test checks the toast that gives the reason and that the account
 * list still holds only the learning centre's own entry.
 */
package com.galvovex.dps.base.empower;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.book.ShelfActivity;
import com.galvovex.dps.founderclass.R;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Textbook authorisations, which go through the cloud platform. */
@RunWith(RobolectricTestRunner.class)
public class EmpowerActivityTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	@Test
	public void anInstitutionalAccountIsRefusedByTheCloudPlatformAndTheAppSaysWhy() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(context, lc.hostPort(), "1001", 0);
		LicensedClient.inFront(context, ShelfActivity.class);
		Activity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
		shelf.findViewById(R.id.img_empower_textbook).performClick();
		// The empower button starts an activity; its intent is passed to the builder below so that
		// EmpowerActivity receives the extras the shelf set.
		Intent next = shadowOf(shelf).getNextStartedActivity();
		LicensedClient.inFront(context, EmpowerActivity.class);
		Activity empower = Robolectric.buildActivity(EmpowerActivity.class, next).setup().get();
		ListView accounts = (ListView) empower.findViewById(R.id.empower_left_listView);
		assertEquals(1, accounts.getAdapter().getCount()); // the learning centre's own

		empower.findViewById(R.id.empower_adduser_btn).performClick();
		// The add button opens the login dialog, which is then the latest dialog shown.
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.empower_login_username_edit)).setText("school-library");
		((TextView) login.findViewById(R.id.empower_login_userpassword_edit)).setText("secret");
		login.findViewById(R.id.empower_login_btn).performClick();
		// The login request answers asynchronously, so the test waits for any toast before it
		// compares the text.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("云平台服务不可用：此服务器不提供登录与授权", ShadowToast.getTextOfLatestToast());
		// A refused login adds no account, so the list keeps its single entry.
		assertEquals(1, accounts.getAdapter().getCount());
	}
}
