/*
 * Checks the message page of the learning centre that the LearningCentreRule server provides. Each
 * test logs a student in against the rule's host and builds MessageActivity. It then reads the URL
 * last loaded into the web view inside display_area. newCentre must run after logIn and before the
 * activity is built, so the stored version is 2.0 by the time the activity reads it. The last test
 * skips newCentre and uses LearningCentreRule.sampleClass instead, and then the URL is built per
 * subject.
 */
package com.galvovex.dps.view.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's messages, a page of the learning centre (of a version that names itself). */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	/**
	 * The rule's server supplies hostPort for each test, and restartWith changes its data within a
	 * test.
	 */
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	@Test
	public void theUsersMessagesAreShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(context, lc.hostPort(), "student", 1);
		newCentre(context);
		LicensedClient.inFront(context, MessageActivity.class);
		Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals("消息", ((TextView) messages.findViewById(R.id.tvViewName)).getText().toString());
		// With version 2.0 stored, the homework drawer stays gone.
		assertEquals(View.GONE, messages.findViewById(R.id.homework_test_sliding_drawer).getVisibility());

		// The page text is fetched from the rule for the exact URL the web view loaded.
		String page = LearningCentreRule.page(shadowOf(PluginBook.find(
				messages.findViewById(R.id.display_area), WebView.class)).getLastLoadedUrl());
		assertTrue(page, page.contains("欢迎使用课堂平板。"));
		assertTrue(page, page.contains("请在周五前完成朗读作业。"));
	}

	@Test
	public void aPasswordWithAnAmpersandSignsIn() throws Exception {
		// The centre's data is edited so that its password contains an ampersand, and the same
		// password is stored on the device below.
		lc.restartWith("\"password\": \"student123\"", "\"password\": \"student&123\"");
		Context context = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(context, lc.hostPort(), "student", 1);
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("user_password", "student&123").commit();
		newCentre(context);
		LicensedClient.inFront(context, MessageActivity.class);
		Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();

		HttpURLConnection login = (HttpURLConnection) new URL(shadowOf(PluginBook.find(
				messages.findViewById(R.id.display_area), WebView.class)).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the status is the centre's answer to the loaded URL
		// itself; the test expects 302 there.
		login.setInstanceFollowRedirects(false);
		assertEquals(302, login.getResponseCode());
	}

	@Test
	public void anOldCentresMessagesAreShownPerDiscipline() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LicensedClient.logIn(context, lc.hostPort(), "student", 1);
		LearningCentreRule.sampleClass(context, "student");
		LicensedClient.inFront(context, MessageActivity.class);
		Activity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		WebView web = PluginBook.find(messages.findViewById(R.id.display_area), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		// The redirect target is the last query parameter and ends in the first subject's name,
		// URL-encoded as UTF-8.
		assertTrue(url, url.endsWith("&rediurl=http://" + lc.hostPort() + "/admin/information/clientindex/dname/"
				+ URLEncoder.encode("语文", "UTF-8")));
		String page = LearningCentreRule.page(url);
		assertTrue(page, page.contains("欢迎使用课堂平板。"));

		((ListView) messages.findViewById(R.id.test_homework_discipline_list)).performItemClick(null, 1, 1);
		// Picking row 1 of the subject list reloads the web view with the second subject's name at
		// the end.
		url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/admin/information/clientindex/dname/" + URLEncoder.encode("数学", "UTF-8")));
	}

	/** The learning centre's version that the activation stored: 2.0, a centre with one message page. */
	private static void newCentre(Context context) {
		// The stored activation info is read, only its version is changed, and the record is
		// written back, so its other fields stay as the login left them.
		ClientActiveSQLiteDatabase active = new ClientActiveSQLiteDatabase(context);
		ActiveInfo info = active.getActiveInfo();
		info.setVersion("2.0");
		active.insertValue(info);
	}
}
