/*
 * Checks HomeActivity for a user logged in against the rule's server. It covers the name, class
 * and unread badge a student sees, a teacher switching between two classes, a camera picture
 * uploaded as the avatar, and logout with its usage statistics. The home(userId, role) helper logs
 * in and then builds the activity with setup(). The class test calls the two steps apart so it can
 * insert a second class between them. Asynchronous results, namely the badge, the avatar upload
 * and the statistics file, are awaited with LearningCentreRule.waitFor.
 */
package com.galvovex.dps.base.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.view.message.MessageActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The home screen after login: who is logged in, class, picture, messages, logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * In these tests role 1 goes with the student 2001 and role 0 with the teacher 1001.
	 */
	private HomeActivity home(String userId, int role) {
		LicensedClient.logIn(context, lc.hostPort(), userId, role);
		return home();
	}

	private HomeActivity home() {
		LicensedClient.inFront(context, HomeActivity.class);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void studentSeesNameClassAndUnreadMessagesWhichOpenTheMessages() throws Exception {
		final HomeActivity home = home("2001", 1);
		assertEquals("李同学(2001)", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());
		assertEquals("七年级(一班)班", ((TextView) home.findViewById(R.id.txt_switch_class)).getText().toString());
		final TextView badge = (TextView) home.findViewById(R.id.notify_message_tip_count);
		// The unread count arrives asynchronously, and the badge only becomes visible then;
		// student 2001 has one unread message.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", badge.getText().toString());
		((View) badge.getParent()).performClick();
		assertEquals(MessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teacherSwitchesClass() {
		LicensedClient.logIn(context, lc.hostPort(), "1001", 0);
		// A second class for teacher 1001 is stored after login and before the activity is built,
		// so the switch dialog lists two classes.
		Cohort second = new Cohort("c2", "二班", "八年级");
		second.setUserId("1001");
		second.setBeginyear("2025");
		new CohortSQLiteData(context).insertGrade(second);
		HomeActivity home = home();
		TextView label = (TextView) home.findViewById(R.id.txt_switch_class);
		label.performClick();
		ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.home_select_class_listview);
		assertEquals(2, classes.getAdapter().getCount());
		// getView builds the row for position 1 and clicks the row itself, so the row's own click
		// handler performs the switch.
		classes.getAdapter().getView(1, null, classes).performClick();

		// The chosen class is stored as class_id in the "data" preferences, and the label shows
		// its grade followed by the class name.
		assertEquals("c2", context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("class_id", null));
		assertEquals("八年级(二班)班", label.getText().toString());
		boolean cancelled = false;
		// Every started service is drained, since the switch may start several; one of them must
		// carry TEACHER_CANCEL_ALL_STATE's ordinal in its broadcast_service extra.
		for (Intent service = shadowOf(home).getNextStartedService(); service != null; service = shadowOf(home).getNextStartedService()) {
			cancelled |= service.getIntExtra("broadcast_service", -1) == BroadcastCommand.TEACHER_CANCEL_ALL_STATE.ordinal();
		}
		assertTrue("the class's tablets are told to drop every state", cancelled);
	}

	@Test
	public void newPictureFromTheCameraBecomesTheAvatarOnTheServer() throws Exception {
		// External storage is reported as mounted, so the picture can be written under
		// /mnt/sdcard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = home("2001", 1);
		home.findViewById(R.id.img_user_picture).performClick();
		Dialog picture = ShadowDialog.getLatestDialog();
		picture.findViewById(R.id.mainpage_capture_btn).performClick();
		Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A 200x150 bitmap is returned as the data extra of a RESULT_OK result to the capture
		// request.
		Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		picture.findViewById(R.id.mainpage_close_photo_dialog_btn).performClick();

		// The icon file is checked only after the picture dialog has been closed.
		assertTrue(new File("/mnt/sdcard/FounderClass/UserInfos/Icon/2001.png").isFile());
		// The upload is asynchronous: the test waits until the server's data file records the
		// avatar path, then checks that the uploaded file is not empty.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return lc.dataFile().contains("\"icon\": \"avatars/2001.png\"");
			}
		});
		assertTrue(new File(lc.data(), "avatars/2001.png").length() > 0);
	}

	@Test
	public void logoutGoesBackToLoginAndSendsTheUsageStatistics() throws Exception {
		HomeActivity home = home("2001", 1);
		StatisticDataUtil.initCommonData(); // as login does
		home.findViewById(R.id.img_user_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.home_logout_ok_btn).performClick();

		assertTrue(home.isFinishing());
		assertEquals(DPSApplication.APP_STATUS_NOT_LANDED, DPSApplication.mStatus);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A login screen built from the logout intent keeps the user name and leaves the password
		// empty.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("2001", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());

		// The statistics reach the server under cloudstore/ITUserBehavior; the test waits for
		// exactly one file there, named for user 2001 and holding updateTimestamp.
		final File store = new File(lc.data(), "cloudstore/ITUserBehavior");
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.list() != null && store.list().length == 1;
			}
		});
		String log = FileUtils.readFileToString(store.listFiles()[0], "UTF-8");
		assertTrue(store.listFiles()[0].getName(), store.listFiles()[0].getName().endsWith("-2001.log"));
		assertTrue(log, log.contains("updateTimestamp"));
		// Once the statistics are sent, the local statistics folder for 2001 no longer exists.
		assertTrue(!new File("/mnt/sdcard/FounderClass/Statistic/2001").exists());
	}
}
