/*
 * Runs ActiveDeviceActivity against the server at the rule's host and port, starting it with the
 * server list that SettingActivity would pass. setUp first stores the server address in the "data"
 * preferences. It then builds the activity and waits until the first server's two devices are
 * listed, and every test starts from that state. bindFirstDevice taps the first device, confirms,
 * and waits past any progress dialog for the answer dialog. The two binding tests check that
 * answer for success, where login follows and both the preferences and the server's data are
 * updated, or for refusal, where nothing changes. The last two tests check that repeated taps on a
 * server or a filter still leave the right devices in the grid.
 */
package com.galvovex.dps.base.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ListView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Binding this tablet to a classroom device, as the setting screen hands on to it. */
@RunWith(RobolectricTestRunner.class)
public class ActiveDeviceActivityTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	private Context context;
	private SharedPreferences sp;
	private String serverIP;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		serverIP = "http://" + lc.hostPort();
		sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// commit() writes the address synchronously, so it is stored before the activity is built
		// below.
		sp.edit().putString("serverIP", serverIP).commit();
		// what SettingActivity sends when the client is licensed and this device is not bound
		Intent intent = new Intent(context, ActiveDeviceActivity.class);
		// The server list is fetched here, synchronously, from the serverList method of the same
		// server and put into the extra the activity reads.
		intent.putExtra("serverlist", new LearningCenterUtils(context).getServerList(serverIP + "/api?method=serverList"));
		// setup() takes the activity through create, start, postCreate, resume and visible, so its
		// views can be looked up at once.
		activity = Robolectric.buildActivity(ActiveDeviceActivity.class, intent).setup().get();
		final GridView devices = (GridView) activity.findViewById(R.id.gridview_device_list);
		// The devices arrive asynchronously, so the test waits until the grid's adapter holds both
		// devices of the first server.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return devices.getAdapter().getCount() == 2;
			}
		});
		// Each row of the server list is a HashMap, and the first row's serverName names the first
		// classroom, whose devices the grid now shows.
		assertEquals("初一(1)班教室", ((HashMap<?, ?>) ((ListView) activity.findViewById(R.id.list_landclass_server))
				.getItemAtPosition(0)).get("serverName"));
	}

	/** Taps the first device, confirms, and gives the answer dialog. */
	private AlertDialog bindFirstDevice() throws Exception {
		GridView devices = (GridView) activity.findViewById(R.id.gridview_device_list);
		// A null view at position 0 calls the grid's item click listener for the first device,
		// which shows the confirmation dialog.
		devices.performItemClick(null, 0, 0);
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.sure_active_device), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// ProgressDialog is a subclass of AlertDialog, so the wait skips both the confirmation and
		// any progress dialog and stops at the next real dialog, the server's answer.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
				return latest != confirm && !(latest instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aFreeDeviceIsBoundAndLoginFollows() throws Exception {
		AlertDialog answer = bindFirstDevice();
		assertEquals(context.getString(R.string.active_device_success), shadowOf(answer).getMessage().toString());
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// getNextStartedActivity removes the intent it returns, so it is read only once here.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", sp.getString("landclass_server_id", null));
		assertEquals("初一(1)班教室-01", sp.getString("deviceid_name", null));
		assertTrue(sp.getBoolean("first_load_data", false));
		// The server's data file records this tablet's udid, which shows that the binding reached
		// the server and was not only stored locally.
		assertTrue(lc.dataFile().contains("\"udid\": \"" + AndroidUtils.getDeviceId(context) + "\""));
	}

	@Test
	public void aDeviceAnotherTabletBoundMeanwhileIsRefused() throws Exception {
		// Through the API, device 101 of server 1 is bound to another udid before the tap; the
		// test expects the first device in the grid to be that one and the request to be refused.
		LearningCenterUtils.activatePad(serverIP + "/api?method=deviceActive", "1", "101", "another-tablet");
		AlertDialog answer = bindFirstDevice();
		assertEquals(context.getString(R.string.active_device_fail), shadowOf(answer).getMessage().toString());
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After a refusal the activity stays open, starts nothing and stores no device name.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(sp.contains("deviceid_name"));
	}

	@Test
	public void tappingTheServerAgainWhileItsDevicesLoadStillShowsThem() throws Exception {
		ListView servers = (ListView) activity.findViewById(R.id.list_landclass_server);
		// Two quick taps start two loads of the same server's devices; the wait checks that the
		// grid still ends with exactly two, neither empty nor doubled.
		servers.performItemClick(null, 0, 0);
		servers.performItemClick(null, 0, 0);
		final GridView devices = (GridView) activity.findViewById(R.id.gridview_device_list);
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return devices.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void theActiveFilterTwiceThenAllStillShowsEveryDevice() throws Exception {
		GridView devices = (GridView) activity.findViewById(R.id.gridview_device_list);
		// Neither device is bound yet, so the active filter, tapped twice, leaves the grid empty;
		// the all filter must then bring back both.
		activity.findViewById(R.id.img_device_has_active).performClick();
		activity.findViewById(R.id.img_device_has_active).performClick();
		assertEquals(0, devices.getAdapter().getCount());
		activity.findViewById(R.id.img_device_all).performClick();
		assertEquals(2, devices.getAdapter().getCount());
	}
}
