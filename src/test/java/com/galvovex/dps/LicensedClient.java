package com.galvovex.dps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.db.entity.User;

import java.util.Collections;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test state: what a client has after a licensed client's login (LoginActivity's LoginTask), set up by
 * the test itself. The app's own licence check stays as it is; the test starts behind it. The tablet
 * is on Wi-Fi and every server address points at {@code host:port} on this machine.
 */
public final class LicensedClient {

	public static final String CLASS_ID = "c1";

	private LicensedClient() {
	}

	/**
	 * Logs in user {@code userId} with {@code role} (0 teacher, 1 student) against the servers at
	 * {@code hostPort} (e.g. "127.0.0.1:8080").
	 */
	public static void logIn(Context context, String hostPort, String userId, int role) {
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// the licence, as an activated client with a permanent licence keeps it
		ActiveInfo info = new ActiveInfo();
		info.setClientRenewType("1");
		info.setCloud_id("school");
		info.setCloud_name("学校");
		ClientActiveSQLiteDatabase active = new ClientActiveSQLiteDatabase(context);
		active.insertValue(info);

		User user = new User();
		user.setUserID(userId);
		user.setName(userId);
		user.setTrueName(role == 0 ? "王老师" : "李同学");
		user.setRole(role);
		user.setType(2);
		user.setCohort(CLASS_ID);
		UserSQLiteDatabase users = new UserSQLiteDatabase(context);
		users.insertOrUpdate(user);
		Cohort cohort = new Cohort(CLASS_ID, "一班", "七年级");
		cohort.setUserId(userId);
		cohort.setBeginyear("2026");
		new CohortSQLiteData(context).insertGrade(cohort);

		SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		editor.putString("serverIP", "http://" + hostPort);
		editor.putString("cloud_platform_ip_address", hostPort);
		editor.putString("cloud_storage_ip_address", hostPort);
		editor.putString("message_server_send_ip_address", hostPort);
		editor.putString("message_server_receive_ip_address", hostPort);
		editor.putString("message_server_is_open", "1");
		editor.putString("message_server_name", "消息");
		editor.putString("library_server_is_open", "1");
		editor.putString("library_server_url", "http://" + hostPort + "/library");
		editor.putString("library_server_name", "题库");
		editor.putString("landclass_server_id", "1");
		editor.putString("landclass_server_name", "互动课堂");
		editor.putString("deviceid_name", "互动课堂-01");
		editor.putString("user_id", userId);
		editor.putInt("user_type", role);
		editor.putString("user_name", userId);
		editor.putString("user_password", userId + "123");
		editor.putString("user_true_name", user.getTrueName());
		editor.putString("class_id", CLASS_ID);
		editor.putString("bookID", "");
		editor.putBoolean("first_load_data", false);
		editor.commit();
		DPSApplication.updateSetting(hostPort, hostPort);
		DPSApplication.mUserType = role == 0 ? "teacher" : "student";
		DPSApplication.mStatus = DPSApplication.APP_STATUS_LANDED;
	}

	/**
	 * The host's task list: the app's task, begun at the launcher, with {@code top} in front (the
	 * usage timing of the screens after login reads it).
	 */
	public static void inFront(Context context, Class<? extends Activity> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(context, LoginActivity.class);
		task.topActivity = new ComponentName(context, top);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}
}
