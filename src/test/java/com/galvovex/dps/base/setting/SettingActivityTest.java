/*
 * Drives the setting screen, and the cloud platform screen it opens, and checks what each accepts
 * and what reaches the "data" preferences. setUp registers a connected Wi-Fi network, and submit
 * types a learning-centre address and presses confirm on a fresh setting screen. A malformed
 * address and an address with no listener must both leave serverIP unset and start no activity.
 * The cloud test saves once with a send address lacking a port, then again with one, and checks
 * the stored values and the DPSApplication statics.
 */
package com.galvovex.dps.base.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.founderclass.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The learning-centre address on the setting screen, and the cloud platform's addresses. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Only read by the tests, which check a key's absence or its stored value.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is registered before each test, so the screens see the device
		// as online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new setting screen; the returned activity is what tests inspect for a
	 * started activity.
	 */
	private Activity submit(String address) {
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((EditText) setting.findViewById(R.id.edt_input_center_ip)).setText(address);
		setting.findViewById(R.id.img_setting_sure_or_complete).performClick();
		return setting;
	}

	@Test
	public void anAddressOfAnotherFormIsRefusedAtOnce() {
		// 80800 has five digits and is beyond the 65535 port range, so the toast is checked right
		// away, with no waiting.
		Activity setting = submit("127.0.0.1:80800");
		assertEquals("输入的ip地址的格式不对！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertFalse(sp.contains("serverIP"));
	}

	@Test
	public void aServerThatDoesNotAnswerIsReported() throws Exception {
		// Counting up from 4000, a socket that binds and closes proves the port was free at that
		// moment; if 4000 is taken, 4001 is tried next.
		int port = 4000;
		while (true) { // a free port of four digits, as the screen takes no more
			try {
				new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
				break;
			} catch (java.io.IOException taken) {
				port++;
			}
		}
		Activity setting = submit("127.0.0.1:" + port);
		// The outcome arrives asynchronously, so the test polls for an alert that is not a
		// ProgressDialog; a ProgressDialog is itself an AlertDialog and would otherwise match
		// first.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络异常，请检查网络连接!", shadowOf(dialog).getMessage().toString());
		// A failed connection starts nothing and stores nothing.
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertFalse(sp.contains("serverIP"));
	}

	@Test
	public void cloudPlatformAddressesAreSavedWithTheirDefaultPorts() {
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The cloud platform screen is reached through this item, and the recorded intent is used
		// to build it.
		setting.findViewById(R.id.setting_ip_address).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(SettingCloudPlatformActivity.class.getName(), next.getComponent().getClassName());
		Activity cloud = Robolectric.buildActivity(SettingCloudPlatformActivity.class, next).setup().get();
		((EditText) cloud.findViewById(R.id.clode_platform_ip_address)).setText("127.0.0.1");
		((EditText) cloud.findViewById(R.id.clode_storage_ip_address)).setText("127.0.0.2");
		((EditText) cloud.findViewById(R.id.edt_message_send_address)).setText("127.0.0.3");
		((EditText) cloud.findViewById(R.id.edt_message_receive_address)).setText("127.0.0.3:5556");
		// The receive address carries a port but the send address does not, so saving is refused
		// with a toast and nothing is written.
		cloud.findViewById(R.id.setting_ip_address_ok).performClick();
		assertEquals("发送消息服务器ip地址需要端口号！", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.contains("cloud_platform_ip_address"));

		((EditText) cloud.findViewById(R.id.edt_message_send_address)).setText("127.0.0.3:5555");
		cloud.findViewById(R.id.setting_ip_address_ok).performClick();
		assertEquals("云平台配置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(cloud.isFinishing());
		// Addresses typed without a port are stored with a default port, 80 for the platform and
		// 8084 for storage; addresses that have a port keep it as typed.
		assertEquals("127.0.0.1:80", sp.getString("cloud_platform_ip_address", null));
		assertEquals("127.0.0.2:8084", sp.getString("cloud_storage_ip_address", null));
		assertEquals("127.0.0.3:5555", sp.getString("message_server_send_ip_address", null));
		assertEquals("127.0.0.3:5556", sp.getString("message_server_receive_ip_address", null));
		// The statics change together with the preferences.
		assertEquals("127.0.0.1:80", DPSApplication.cloudPlatformIPAddress);
		assertEquals("127.0.0.2:8084", DPSApplication.cloudStorageIPAddress);
	}
}
