/*
 * Robolectric tests that licence requests to the learning centre are refused and that the app
 * reports each refusal. Before each test the database helper is cleared, the data folder is copied
 * into a temporary folder, a LearningCentreServer is started on a free loopback port, the app's
 * settings point at it, and a connected Wi-Fi network is reported. One test walks from first start
 * through settings to activation and its refusal dialog; the other logs in without a licence and
 * then with one. waitFor interleaves real sleeps, for background work, with main-looper time.
 */
package com.galvovex.dps.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.active.ActiveClientActivity;
import com.galvovex.dps.base.setting.SettingActivity;
import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.founderclass.R;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Random;

import learningcentre.LearningCentreServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The client licence stays in force: the learning-centre stand-in refuses every licence call, and
 * the app shows its own refusal on the setting path and on the login path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ClientLicenceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private LearningCentreServer server;
	private String hostPort;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The static helper is cleared so that a test does not start with the one an earlier test
		// left behind.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		File data = folder.newFolder("data");
		// The server works on a copy, so whatever it writes stays in this test's temporary folder.
		FileUtils.copyDirectory(new File("stubs/learning-centre/data"), data);
		// the setting screen takes a port of two to four digits
		for (int port = 8000 + new Random().nextInt(1900); server == null; port++) {
			try {
				server = LearningCentreServer.start(new InetSocketAddress("127.0.0.1", port), data);
			} catch (BindException taken) {
				// the next one
			}
		}
		hostPort = "127.0.0.1:" + server.getPort();
		// Both settings point at this server, so no request leaves the machine.
		DPSApplication.updateSetting(hostPort, hostPort); // the update check asks the stand-in
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network to code that asks ConnectivityManager.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stopServer() {
		// Frees the port for the next test.
		server.stop();
	}

	/** Runs the app's background tasks and main looper until {@code done} holds (at most 20 s). */
	private static void waitFor(Condition done) throws InterruptedException {
		// Up to 200 rounds of a 100 ms real sleep, which lets background threads run, plus 100 ms
		// of main-looper time; the last assert fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.holds(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.holds());
	}

	private interface Condition {
		boolean holds();
	}

	private static String dialogMessage() {
		// The latest dialog must be an AlertDialog that is still showing; its message is returned
		// as text.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void settingPathEndsInTheActivationScreensRefusal() throws Exception {
		// a new user's first start
		Activity login = Robolectric.buildActivity(LoginActivity.class).create().get();
		// With no server configured, the login screen finishes during create and starts the
		// setting screen.
		assertTrue(login.isFinishing());
		Intent setting = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
		((EditText) settings.findViewById(R.id.edt_input_center_ip)).setText(hostPort);
		// Confirming saves the address; the wait ends once the setting screen finishes, which
		// starts activation.
		settings.findViewById(R.id.img_setting_sure_or_complete).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return settings.isFinishing();
			}
		});
		Intent active = shadowOf(app).getNextStartedActivity();
		assertEquals(ActiveClientActivity.class.getName(), active.getComponent().getClassName());

		ActiveClientActivity activation = Robolectric.buildActivity(ActiveClientActivity.class, active).setup().get();
		// Picks the paid-once option and moves on, which sends the licence request.
		activation.findViewById(R.id.img_paid_one_time).performClick();
		activation.findViewById(R.id.next).performClick();
		// Waits until a dialog other than the progress dialog is the latest one, which is the
		// refusal.
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowAlertDialog.getLatestDialog() != null
						&& !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
			}
		});
		// The refusal leaves no activation info stored and starts no further screen.
		assertEquals("客户端授权不可用：此服务器不发放、不续期授权", dialogMessage());
		assertEquals(null, new ClientActiveSQLiteDatabase(app).getActiveInfo());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loginWithoutALocalLicenceOrWithARefusedOneShowsTheLoginMessage() throws Exception {
		// The server address is stored with its http prefix, so login can start without going
		// through settings.
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("serverIP", "http://" + hostPort)
				.commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("teacher");
		((EditText) login.findViewById(R.id.password)).setText("teacher123");
		// With no local licence the toast appears on the click itself, so no wait is needed.
		login.findViewById(R.id.loginButton).performClick();
		assertEquals("请您先激活您的客户端，再进行登录！", ShadowToast.getTextOfLatestToast());

		// a client that holds a licence: the server's check refuses it at the login
		LicensedClient.logIn(app, hostPort, "1001", 0);
		// With a licence stored, login asks the server, and the refusal arrives as a toast once
		// the background request ends.
		login.findViewById(R.id.loginButton).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "您的客户端未激活！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused login starts no screen.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
