/*
 * Runs the login screen of a classroom client. On creation it reads a saved server address from
 * the "data" preferences: without one it forwards to SettingActivity, and with one it shows the
 * login form. Clicking login checks local client activation, non-empty input and the licence time
 * window (checkTime). The result either starts LoginTask directly or goes through a dialog whose
 * buttons, reading the shared msg field, log in, renew through UpdateTask or open the activation
 * page. LoginTask calls the server on a background thread in a fixed order: client activation,
 * device activation, then user authentication. It stores server, user, class and student data, and
 * then routes students to HomeActivity and others to class selection.
 */
package com.galvovex.dps.base.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.active.ActiveClientActivity;
import com.galvovex.dps.base.home.AboutUsDialog;
import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.base.home.SelectClassDialog;
import com.galvovex.dps.base.setting.ServerInfo;
import com.galvovex.dps.base.setting.SettingActivity;
import com.galvovex.dps.core.AbstractActivity;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.business.ScreenSQLiteDatabase;
import com.galvovex.dps.db.business.StudentSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.http.bean.BaseClass;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.DeleteDataManager;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.utils.update.UpdateManager;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the form widgets, the inputs captured on each login click and lazily created
 * database helpers. The click handler, LoginTask and UpdateTask all share them.
 */
public class LoginActivity extends AbstractActivity {

	private static final String TAG = "LoginActivity";
	/**
	 * Taken from the launch intent's "ExternalDpub" extra and passed on to SettingActivity or
	 * HomeActivity, so the value survives whichever screen comes next.
	 */
	private String mExternalDpub;
	private Button loginButton;
	private EditText usernameText;
	private EditText passwordText;
	private String username;
	private String password;
	/**
	 * Base address for every API call; paths such as "/api?method=userAuth" are appended to it
	 * directly with no separator logic.
	 */
	private String serverIP;
	private ImageView settingButton;
	private SharedPreferences sp;
	private Context mContext;

	/**
	 * 最后一次登录的用户名
	 */
	private String lastUserName;

	/** 互动课堂实例 */
	private LearningCenterUtils lcUtils;

	public static final String FILEPATH = "FILEDATA";

	/**
	 * onActivityResult accepts a result only when it carries this request code.
	 */
	private final int REQUESTCODE = 1024;

	/**
	 * isSuccessed = 1
	 */
	private static final int IS_SUCCESSED = 1;
	/**
	 * Set by LoginTask on the background thread after a successful userAuth and read later by
	 * saveUserInfos, onPostExecute and showSelectClassDialog; null until then.
	 */
	private User user = null;

	/**
	 * msg
	 */
	private static final int MSG_SHOULD_ACTIVE_DEVICE = 1;
	/**
	 * These are the what values LoginTask.doInBackground returns and onPostExecute switches on.
	 */
	private static final int MSG_INTERNET_EXCEPTION = 2;
	private static final int MSG_CORRECT = 3;
	private static final int MSG_CORRECT_BUT_SHOW_TOAST = 4;
	private static final int MSG_UNKONW_ERROR = 5;
	/**
	 * 客户端未激活提示
	 */
	private static final int MSG_CLIENT_NOT_ACTIVE = 6;

	/**
	 * checkTime puts CAN_USE or CANNOT_USE in Message.what and one of SHOW_MESSAGE,
	 * NO_SHOW_MESSAGE or SHOULD_AUTHORIZE in arg1. The numbers overlap with the MSG_* codes but
	 * are never mixed in one Message.
	 */
	private static final int CHECK_TIME_CAN_USE = 1;
	private static final int CHECK_TIME_CANNOT_USE = 2;
	private static final int CHECK_TIME_SHOW_MESSAGE = 3;
	private static final int CHECK_TIME_NO_SHOW_MESSAGE = 4;
	private static final int CHECK_TIME_SHOULD_AUTHORIZE = 5;

	/**
	 * 激活的对象
	 */
	private ClientActiveSQLiteDatabase mSQLiteDatabase = null;

	/**
	 * 班级数据库对象
	 */
	private CohortSQLiteData mCohortSQLiteData = null;

	/**
	 * 学生数据库对象
	 */
	private StudentSQLiteDatabase mStudentSQLiteDatabase = null;

	private ImageView versionButton;
	private AboutUsDialog mAboutUsDialog;

	/**
	 * 选择班级对话框
	 */
	private SelectClassDialog mSelectClassDialog;
	/**
	 * These two views show the halves of the saved device name that onResume splits at the last
	 * dash.
	 */
	private TextView mTxtDeviceNo;
	private TextView mTxtDeviceNum;

	/**
	 * 设备id
	 */
	String udid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTag.i(TAG, "oncreate");
		mContext = this;
		AndroidUtils.setRate(this);

		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getIntent() != null) {
			mExternalDpub = getIntent().getStringExtra("ExternalDpub");
		}

		// The "data" preferences file holds the server address, login name and password, class id
		// and server URLs that the methods below read and write.
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);

		// 服务器IP地址
		serverIP = sp.getString("serverIP", "");

		// An empty or missing address means no classroom server has been chosen. That branch hands
		// over to SettingActivity (with the external book extra if present) and finishes without
		// building the form.
		if (serverIP != null && !"".equals(serverIP)) {

			// 加载布局文件
			setContentView(R.layout.login_learningcenter);

			// lcUtils is the client LoginTask uses for all three server checks.
			lcUtils = new LearningCenterUtils(getApplicationContext());

			// 显示交互课堂
			showLoginWindow();

			// 初始化用户名
			lastUserName = sp.getString("user_name", "");
			// Prefills the name last saved by saveUserInfos; empty on first use.
			usernameText.setText(lastUserName);

			// 检测更新
			UpdateManager updateManager = new UpdateManager();
			updateManager.checkAppUpdate(mContext);

		}
		else {
			Intent setIt = new Intent(this, SettingActivity.class);
			if (mExternalDpub != null) {
				setIt.putExtra("ExternalDpub", mExternalDpub);
			}
			startActivity(setIt);
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTag.i(TAG, "onResume");
		// Splits at the last dash: "RoomA-B-12" gives "RoomA-B" and "12". If either half is empty,
		// as in "-12" or "RoomA-", the whole name goes in the first view. With no dash, both views
		// are cleared.
		String showDeviceName = sp.getString("deviceid_name", "示例互动课堂");
		int last = showDeviceName.lastIndexOf("-");
		if (last == -1) {
			mTxtDeviceNo.setText("");
			mTxtDeviceNum.setText("");
		}
		else {
			String deviceNo = showDeviceName.substring(0, last);
			String deviceNum = showDeviceName.substring(last + 1);
			if (deviceNo.equals("") || deviceNum.equals("")) {
				mTxtDeviceNo.setText(showDeviceName);
				mTxtDeviceNum.setText("");
			}
			else {
				mTxtDeviceNo.setText(deviceNo);
				mTxtDeviceNum.setText(deviceNum);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogTag.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sp = null;
		lcUtils = null;

		android.os.Process.killProcess(getTaskId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the in-memory copy changes; the login click rereads serverIP from preferences
		// before use.
		if (requestCode == REQUESTCODE && data != null) {
			serverIP = data.getStringExtra("serverIP");
		}
	}

	/**
	 * 显示交互课堂窗口
	 */
	public void showLoginWindow() {
		// 加载控件
		usernameText = (EditText) findViewById(R.id.username);
		passwordText = (EditText) findViewById(R.id.password);
		mTxtDeviceNo = (TextView) findViewById(R.id.txt_landclass_name);
		mTxtDeviceNum = (TextView) findViewById(R.id.txt_landclass_name_num);
		loginButton = (Button) findViewById(R.id.loginButton);
		// One shared listener serves all three clickable views and dispatches on view id.
		loginButton.setOnClickListener(listener);
		settingButton = (ImageView) findViewById(R.id.img_login_setting);
		settingButton.setOnClickListener(listener);

		versionButton = (ImageView) findViewById(R.id.login_version_log);
		versionButton.setOnClickListener(listener);

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.loginButton:

				// 获得各个输入框的内容
				username = usernameText.getText().toString();
				password = passwordText.getText().toString();
				// Rereading the preference on every click picks up an address changed elsewhere
				// since onCreate.
				serverIP = sp.getString("serverIP", "");

				if (serverIP.equals("")) {
					showToast("您好，请点击设置按钮，选择好互动课堂后再登陆进行使用");
				}
				else {
					// 判断是否激活过本客户端
					if (judgeActiveClient() == false) {
						showToast("请您先激活您的客户端，再进行登录！");
						return;
					}

					// 检测输入的用户名和密码是否合法
					if (checkoutInputContent(username, password)) {
						// The device id is fetched once and cached in the field; LoginTask and
						// UpdateTask both send it.
						if (udid == null) {
							// 获取设备id
							udid = AndroidUtils.getDeviceId(LoginActivity.this);
						}
						// The result goes into the msg field, not a local, because the dialog's
						// button handlers read it later. Only a valid licence with nothing to
						// report logs in directly; every other combination goes through the
						// dialog.
						msg = checkTime();
						if (msg.what == CHECK_TIME_CAN_USE && msg.arg1 == CHECK_TIME_NO_SHOW_MESSAGE) {
							doLoginTask();

						}
						else {
							showCheckTimeAlertDialog();
						}

					}
				}

				break;

			// The settings page replaces this screen instead of returning to it, since this
			// activity finishes.
			case R.id.img_login_setting:
				Intent intent = new Intent(LoginActivity.this, SettingActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.login_version_log:
				showAboutUsDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 判断客户端是否已经激活
	 * 
	 * @return true 已经激活、false 未激活
	 */
	private boolean judgeActiveClient() {
		// Created on first use and kept in the field, so later clicks reuse the same helper.
		if (mSQLiteDatabase == null) {
			mSQLiteDatabase = new ClientActiveSQLiteDatabase(this);
		}

		boolean isActived = mSQLiteDatabase.judgeClientActived();
		return isActived;
	}

	/**
	 * 执行登录任务
	 */
	private void doLoginTask() {
		// 参数：用户名、密码、设备id
		String[] params = { username, password, udid };

		// Order matters: doInBackground reads params[0] as the user name, params[1] as the
		// password and params[2] as the device id.
		LoginTask loginTask = new LoginTask();

		loginTask.execute(params);
	}

	/**
	 * 点击"OK"进行下一步操作
	 */
	private void showCheckTimeAlertDialog() {

		// msg is cleared after a button is handled, so a call with no pending check result shows
		// nothing.
		if (msg != null) {

			// Every path of checkTime that reaches this dialog sets msg.obj, so the message text
			// comes from there.
			AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this).setMessage(msg.obj != null ? msg.obj.toString() : null).setIcon(
					android.R.drawable.ic_dialog_alert);
			dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Positive button mapping. CANNOT_USE with SHOULD_AUTHORIZE (expired past
					// grace) opens activation. CANNOT_USE with SHOW_MESSAGE (before the start
					// date) runs the UpdateTask renewal. CAN_USE with SHOW_MESSAGE (under 30 days
					// left) logs in. CAN_USE with SHOULD_AUTHORIZE (grace period) opens
					// activation.
					switch (msg.what) {

					case CHECK_TIME_CANNOT_USE:// 不能使用

						switch (msg.arg1) {

						case CHECK_TIME_SHOULD_AUTHORIZE:

							// 跳到激活页面
							goActiveClientPage();
							break;
						case CHECK_TIME_SHOW_MESSAGE:

							UpdateTask updateTask = new UpdateTask();
							updateTask.execute();
						}

						break;

					case CHECK_TIME_CAN_USE:// 可以使用

						switch (msg.arg1) {

						case CHECK_TIME_SHOW_MESSAGE:
							doLoginTask();
							break;

						case CHECK_TIME_SHOULD_AUTHORIZE:

							// 跳到激活页面
							goActiveClientPage();
							break;
						}

						break;
					}

					// Clearing the field keeps a later call from acting on a stale result.
					msg = null;

				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					// Of all cases, only the grace period still logs in when the user declines
					// re-authorisation; the others just close the dialog.
					switch (msg.what) {
					case CHECK_TIME_CAN_USE:// 可以使用

						switch (msg.arg1) {
						case CHECK_TIME_SHOULD_AUTHORIZE:

							// 直接登录
							doLoginTask();
							break;

						}
						break;
					}
					msg = null;
				}
			});
			dialog.create().show();
		}
	}

	/**
	 * 
	 * @param userName
	 *        登录用户名
	 * @param password
	 *        登录密码
	 * @return true 输入合法、false 输入不合法
	 */
	private boolean checkoutInputContent(String userName, String password) {

		// The first failing field shows its toast and the method returns false.
		// StringUtils.isEmpty treats null and "" as empty, so a name or password of only spaces
		// passes.
		boolean result = false;
		if (userName == null || "".equals(userName)) {
			showToast("您的用户名不能为空！");
		}
		else if (StringUtils.isEmpty(password)) {
			showToast("请输入您的密码！");
		}
		else {
			result = true;
		}

		return result;
	}

	/**
	 * 授权时间检测的结果
	 */
	private Message msg = null;

	/**
	 * 获取激活信息，判断授权时间
	 */
	private Message checkTime() {

		// This local shadows the msg field; the click handler assigns the returned object to the
		// field.
		Message msg = new Message();

		ClientActiveSQLiteDatabase activeSQLiteDatabase = new ClientActiveSQLiteDatabase(mContext);
		// The stored activation record is read and the helper closed before any date comparison.
		ActiveInfo activeInfo = activeSQLiteDatabase.getActiveInfo();
		activeSQLiteDatabase.close();
		// 授权类型为"1"时不检查时间
		if ("1".equals(activeInfo.getClientRenewType())) {

			// Renewal type "1" skips every date check and always allows a silent login.
			msg.what = CHECK_TIME_CAN_USE;
			msg.arg1 = CHECK_TIME_NO_SHOW_MESSAGE;

		}
		else {

			// Times are epoch milliseconds. Before begin, use is refused. Between begin and end,
			// use is allowed, with a warning inside the last 30 days. Between end and extended end
			// is the grace period. After that, use is refused.
			long currentTime = System.currentTimeMillis();

			long beginTime = activeInfo.getBeginDate();

			if (currentTime < beginTime) {

				// java.sql.Date prints as year-month-day, which is the form shown in the message.
				Date beginDate = new Date(beginTime);

				msg.what = CHECK_TIME_CANNOT_USE;
				msg.arg1 = CHECK_TIME_SHOW_MESSAGE;
				msg.obj = "本客户端软件被授权为按学年使用," + beginDate.toString() + "之后才可以使用,是否要获得永久性使用权（原有的按学年使用权将退还原账户)?";

			}
			else {

				long endTime = activeInfo.getEndDate();

				if (currentTime <= endTime) {

					msg.what = CHECK_TIME_CAN_USE;

					// 不足30天到期时提示
					if (currentTime + 86400000L * 30 > endTime) {

						// Example: with the end date 20 days ahead, now plus 30 days passes the
						// end, so the warning is set. The 30-day span is computed in long
						// arithmetic, so it does not overflow int.
						msg.arg1 = CHECK_TIME_SHOW_MESSAGE;
						msg.obj = "您的客户端证书已不足一个月就要到期了！";
					}
					else {
						msg.arg1 = CHECK_TIME_NO_SHOW_MESSAGE;
					}

				}
				else {

					long endExtendTime = activeInfo.getEndDateExtend();

					if (currentTime <= endExtendTime) {

						// Integer division truncates: 2.5 days left shows 2, and under one day
						// shows 0.
						int leftDays = (int) ((endExtendTime - currentTime) / (86400000));

						msg.what = CHECK_TIME_CAN_USE;
						msg.arg1 = CHECK_TIME_SHOULD_AUTHORIZE;
						msg.obj = "您的授权证书已经到期了，您还可以额外使用" + leftDays + "天,是否需要再次授权？";

					}
					else {
						msg.what = CHECK_TIME_CANNOT_USE;
						msg.arg1 = CHECK_TIME_SHOULD_AUTHORIZE;
						msg.obj = "您的授权证书已经超过了使用期限，是否需要再次授权？";
					}

				}
			}
		}

		return msg;
	}

	/**
	 * 跳转激活页
	 */
	private void goActiveClientPage() {

		Intent clientIt = new Intent(LoginActivity.this, ActiveClientActivity.class);

		startActivity(clientIt);
		// Finishing means Back from the activation page does not return to this login screen.
		finish();
	}

	/**
	 * 保存用户信息
	 */
	private void saveUserInfos() {
		// Runs on LoginTask's background thread; commit writes synchronously before the task
		// continues.
		SharedPreferences.Editor editor = sp.edit();

		if (user != null) {
			editor.putString("user_id", user.getUserID());
			editor.putInt("user_type", user.getRole());
		}

		String oldName = sp.getString("user_name", "");
		// A different name from the last saved one sets first_load_data, which LoginTask also sets
		// when switching users.
		if (!oldName.equals(username)) {
			editor.putBoolean("first_load_data", true);
		}
		// 保存用户名

		editor.putString("user_name", username);
		// 保存密码
		editor.putString("user_password", password);
		editor.putString("user_true_name", user.getTrueName());

		// 保存服务器IP
		editor.putString("serverIP", serverIP);
		editor.putBoolean("js_has_load", true);
		// bookID is reset and class_id removed so a class from the previous session is not reused.
		// onPostExecute or the class dialog writes the new one.
		editor.putString("bookID", "");

		// 清楚缓存在sp的全局班级id.

		editor.remove("class_id");

		editor.commit();

	}

	/**
	 * Resets the duration counters to the current time with zero duration before leaving. For a
	 * "student" user type it also starts BroadcastService with STUDENT_COMMIT_USER_STATE and the
	 * logged-in flag.
	 */
	public void goToMyHomepage() {
		// 数据统计
		StatisticDataUtil.initCommonData();

		DurationStatistisUtil.clientActiveTime = System.currentTimeMillis();
		DurationStatistisUtil.clientUpdateTime = DurationStatistisUtil.clientActiveTime;
		DurationStatistisUtil.clientDureation = 0L;
		DurationStatistisUtil.clientActive(DurationStatistisUtil.clientActiveTime, DurationStatistisUtil.clientUpdateTime,
				0L);
		// 如果登录账号时为学生类型启动此类型服务

		if (DPSApplication.mUserType != null && DPSApplication.mUserType.equals("student")) {
			Intent serviceIntent = new Intent(LoginActivity.this, BroadcastService.class);
			serviceIntent.putExtra("state_logined", true);
			serviceIntent.putExtra("broadcast_service", BroadcastCommand.STUDENT_COMMIT_USER_STATE.ordinal());
			startService(serviceIntent);
		}

		Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
		if (mExternalDpub != null) {
			intent.putExtra("ExternalDpub", mExternalDpub);
		}

		startActivity(intent);
		// The password field is cleared before finishing, so the typed password does not stay in
		// the view.
		passwordText.setText(null);
		passwordText.setHint(getString(R.string.please_input_password));
		finish();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param alertVlaue
	 *        要显示的内容
	 */
	public void showToast(String alertVlaue) {
		Toast.makeText(this, alertVlaue, Toast.LENGTH_SHORT).show();
	}

	// 点击返回键时弹出退出确认框。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Pressing the back key shows ExitDialog; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog exitDialog = new ExitDialog(mContext);
			exitDialog.show();
		}

		return false;
	}

	/*
	 * 弹出是否退出互动课堂的确认框
	 */
	public void showAlertDialog() {

		// Not cancelable, so the user must choose. Confirming stops downloads, blanks the stored
		// name and password, resets Client state and ends the process with System.exit.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("是否确定退出互动课堂");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				DownloadFileManager.getInstance().closeDownloadTask();
				dialog.cancel();
				clearUserInfos();
				Client.setStudentNeedForScreen(false);
				Client.initMonitorState();
				LoginActivity.this.finish();
				System.exit(0);

			}

			/**
			 * 清空用户信息
			 */
			private void clearUserInfos() {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("user_name", "");
				editor.putString("user_password", "");
				editor.commit();
				sp = null;
			}
		});
		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});

		dialogBuilder.create().show();

	}

	/**
	 * 比较地址集合
	 * 
	 * @param servers
	 * @param currentUrl
	 */

	private ServerInfo getServer(List<ServerInfo> servers, String currentUrl) {
		int index = currentUrl.indexOf("http://");

		if (index >= 0) {
			currentUrl = currentUrl.substring(index + 7, currentUrl.length());
		}

		ServerInfo info = null;
		for (int i = 0; i < servers.size(); i++) {
			if (servers.get(i).getIp().contains(currentUrl)) {
				info = servers.get(i);
				break;
			}
		}

		return info;
	}

	/**
	 * 解析学生 - 老师
	 * 
	 * @param objArray
	 * @param cohortId
	 */
	private void parseStudentInfos(JSONArray objArray, String cohortId) {
		try {
			// A null or empty array returns before any database access.
			int count = objArray != null ? objArray.length() : 0;

			if (count == 0) {
				return;
			}

			// Existing student IDs and icon URLs arrive as single strings; matching is by
			// substring containment, and each matched part is removed with replace as it is
			// consumed.
			String existIconURLSet = mStudentSQLiteDatabase.getStudentIconURLSetByCohortID(cohortId);
			String existStudentIDSet = mStudentSQLiteDatabase.getStudentIDSetByCohortID(cohortId);
			Student student;
			String delteStudentID;
			for (int i = 0; i < count; i++) {

				JSONObject obj = objArray.getJSONObject(i);

				// A status of 1 inserts or updates the student; any other status deletes the row
				// with the entry's "id" from this class.
				int status = obj.getInt("status");

				// 将学生信息插入数据库
				if (status == 1) {
					student = new Student(obj, cohortId);
					LogTag.i("LoginActivity", "老师正在解析学生的信息……");

					String iconURL = student.getIconURL();

					// Known student: if the new icon URL is already stored, it is just consumed
					// from the set. If it differs, the old local icon file is deleted so the new
					// image can be fetched. The row is then updated; an unknown student is
					// inserted.
					if (existStudentIDSet != null && existStudentIDSet.contains(student.getStudentId())) {

						existStudentIDSet = existStudentIDSet.replace(student.getStudentId(), "");

						if (!StringUtils.isEmpty(iconURL) && existIconURLSet != null) {

							if (existIconURLSet.contains(iconURL)) {
								existIconURLSet = existIconURLSet.replace(iconURL, "");
							}
							else {
								File file = new File(student.getIconLocalPath());
								if (file.exists()) {
									file.delete();
								}
							}
						}

						mStudentSQLiteDatabase.updateStudent(student);
					}
					else {
						mStudentSQLiteDatabase.insertStudent(student);
					}

				}
				else {
					// 删除不在有效使用的学生
					delteStudentID = obj.getString("id");
					mStudentSQLiteDatabase.deleteStudent(delteStudentID, cohortId);

				}

			}

		}
		catch (Exception e1) {
			// 解析出错时忽略
		}
	}

	/**
	 * 显示班级对话框
	 */
	private void showSelectClassDialog() {
		// Built once per activity with the user id current at creation; later calls reuse that
		// dialog.
		if (mSelectClassDialog == null) {
			mSelectClassDialog = new SelectClassDialog(mContext, user.getUserID(), new SelectClassDialog.onSwitchClassListener() {

				@Override
				public void onSwitchClass(String codeName, String className) {

					// 将选中的班级ID，缓存在文件中.
					SharedPreferences.Editor editor = sp.edit();
					// The chosen class id is committed before navigating, so HomeActivity can read
					// it from preferences.
					editor.putString("class_id", codeName);
					editor.commit();
					goToMyHomepage();
				}

				@Override
				public void onNoClassListener() {
					// With no class to pick, login continues to the home page without storing a
					// class id.
					goToMyHomepage();
				}
			});
		}

		mSelectClassDialog.show(null);
	}

	/**
	 * 获取头像
	 * 
	 * @param addressURL
	 * @param localPath
	 */
	private void loadBitmapFromURL(String addressURL, String localPath) {
		// The download returns null on failure, in which case nothing is written to localPath.
		Bitmap bt = HttpUtils.downloadImage(addressURL);

		if (bt != null) {

			FileUtils.saveMyBitmap(localPath, bt, Bitmap.CompressFormat.PNG);
		}
	}

	/**
	 * 初始化用户
	 * 
	 * @param userInfos
	 * @return
	 * @throws JSONException
	 */
	private User initUserInfos(JSONObject userInfos) throws JSONException {
		User user = new User();

		String id = userInfos.getString("id");
		// The id becomes both a directory and a file name in the icon path, so only a plain name
		// is accepted. A rejected id throws JSONException, which LoginTask turns into
		// MSG_UNKONW_ERROR.
		if (!isPlainFileName(id)) {
			throw new JSONException("Invalid user id: " + id);
		}
		user.setUserID(id);
		// Each getString or getInt throws JSONException when its key is missing, which also ends
		// in the unknown-error toast.
		user.setIconUrl(userInfos.getString("icon_path"));
		user.setName(userInfos.getString("name"));
		user.setTrueName(userInfos.getString("true_name"));
		user.setSex(userInfos.getInt("sex"));
		user.setEmail(userInfos.getString("email"));
		user.setRole(userInfos.getInt("role"));
		user.setCohort(userInfos.getString("cohort"));
		user.setQq(userInfos.getString("qq"));
		user.setAddress(userInfos.getString("address"));
		user.setMobile(userInfos.getString("mobile"));
		user.setPhone(userInfos.getString("phone"));
		user.setEmail(userInfos.getString("email"));
		// The icon path is the fixed UserInfos root, then the id as a folder, then the id with
		// ".png".
		user.setIconLocal("/mnt/sdcard/FounderClass/UserInfos/" + id + File.separator + id
				+ ".png");
		return user;

	}

	/**
	 * 判断名称是否为单一的文件名（不含目录分隔符及上级目录）
	 * 
	 * @param name
	 * @return
	 */
	private static boolean isPlainFileName(String name) {
		// "abc" passes; null, "", ".", "..", "a/b", "a\\b" and names holding a NUL character fail.
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * 显示关于我们的对话框
	 */
	protected void showAboutUsDialog() {
		if (mAboutUsDialog == null) {
			mAboutUsDialog = new AboutUsDialog(this);
		}
		mAboutUsDialog.show();
	}

	/**
	 * 保存班级相关
	 * 
	 * @param jsonArray
	 * @param user
	 */
	private void saveCohortInfo(JSONArray jsonArray, String user) {

		// A non-empty array wipes the whole cohort table before inserting, while an empty one
		// leaves old rows. A malformed entry is logged and skipped, and the rest are still
		// inserted.
		int count = jsonArray.length();

		if (mCohortSQLiteData == null) {
			// Kept in the field because onPostExecute later looks up a student's class through
			// this same helper, after doInBackground has filled it.
			mCohortSQLiteData = new CohortSQLiteData(LoginActivity.this);
		}
		if (count > 0) {
			mCohortSQLiteData.delete("cohort", null);
		}

		for (int i = 0; i < count; i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				Cohort cohort = new Cohort(obj, user);
				mCohortSQLiteData.insertGrade(cohort);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 启动登录的任务
	 * 
	 * 
	 */
	class LoginTask extends AsyncTask<String, Void, Message> {

		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setMessage(LoginActivity.this.getString(R.string.is_logining));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		/**
		 * 检查客户端和设备是否激活后登录，返回的msg.what为MSG_*中的一个
		 * 
		 */
		@Override
		protected Message doInBackground(String... params) {
			// Each of the three stages returns early with its own code, so a later stage runs only
			// after the earlier ones pass.
			Message msg = new Message();

			// 判断客户端是否已被激活
			try {

				String URL = serverIP + "/api?method=isClientActive";
				// A null response counts as a network error; a success value other than 1 means
				// the client is not active.
				JSONObject clientObj = lcUtils.isClientActived(URL, udid);

				if (clientObj == null) {
					msg.what = MSG_INTERNET_EXCEPTION;
					return msg;
				}
				if (clientObj.getInt("success") != 1) {
					msg.what = MSG_CLIENT_NOT_ACTIVE;
					return msg;
				}

				JSONObject isClientActiveDataObj = clientObj.getJSONObject("data");

				// 将isClientActived返回的server的信息中的objData写到sd卡中，以备其他操作
				String fileData = isClientActiveDataObj.toString();
				FileHelper.writeSDJSONFile("/mnt/sdcard/FounderClass/data/server.info", fileData);

				// 获取数据中的serverInfos并解析到内存中服务器列表
				if (isClientActiveDataObj.has("serverInfos")) {
					JSONArray serverInfos = isClientActiveDataObj.getJSONArray("serverInfos");

					List<ServerInfo> servers = new ArrayList<ServerInfo>();
					for (int i = 0; i < serverInfos.length(); i++) {
						JSONObject serverInfo = serverInfos.getJSONObject(i);
						ServerInfo server = new ServerInfo();
						server.transfrom(serverInfo);
						servers.add(server);
					}

					// 将服务器列表中与当前地址相同的服务器信息保存到配置中
					SharedPreferences.Editor editor = sp.edit();
					ServerInfo serverInfo = getServer(servers, serverIP);

					// With no server matching the current address, nothing is written and
					// DPSApplication is not updated.
					if (serverInfo != null) {
						// 服务器ip
						String cloudIP = serverInfo.getCloudServer();
						String cloudStorgeIP = serverInfo.getCloudStorage();
						editor.putString("cloud_platform_ip_address", cloudIP);
						editor.putString("cloud_storage_ip_address", cloudStorgeIP);
						editor.putString("message_server_send_ip_address", serverInfo.getSendServer());
						editor.putString("message_server_receive_ip_address", serverInfo.getReceiveServer());
						editor.putString("message_server_is_open", serverInfo.getMessage().getIs_open());
						editor.putString("message_server_url", serverInfo.getMessage().getUrl());
						editor.putString("message_server_name", serverInfo.getMessage().getName());
						editor.putString("library_server_is_open", serverInfo.getLibrary().getIs_open());
						editor.putString("library_server_url", serverInfo.getLibrary().getUrl());
						editor.putString("library_server_name", serverInfo.getLibrary().getName());
						editor.commit();
						// 更新所有地址
						DPSApplication.updateSetting(cloudIP, cloudStorgeIP);

					}

				}

			}
			catch (Exception e) {
				// Any failure in this stage, including writing the server file or parsing the
				// list, is reported as a network error.
				e.printStackTrace();
				msg.what = MSG_INTERNET_EXCEPTION;
				return msg;
			}

			// 判断此设备是否已激活：
			try {
				String urlAddress = serverIP + "/api?method=isDeviceActive";
				JSONObject deviceObj = lcUtils.judgeDeviceHasActived(urlAddress, params[2]);
				// A null response does not block login here; only a response whose success differs
				// from 1 asks for device activation.
				if (deviceObj != null && deviceObj.getInt("success") != IS_SUCCESSED) {
					msg.what = MSG_SHOULD_ACTIVE_DEVICE;
					return msg;
				}
			}
			catch (Exception e) {
				LogTag.i(TAG, "检测是否激活设备时出错：" + e.getMessage());
				msg.what = MSG_INTERNET_EXCEPTION;
				return msg;
			}

			String addressURL = serverIP + "/api/?method=userAuth";
			// 用户登录
			JSONObject jsonObject = lcUtils.loginInterface(addressURL, params[0], params[1], params[2]);

			// A null auth response means the request failed and is reported as a network error.
			if (jsonObject == null) {
				msg.what = MSG_INTERNET_EXCEPTION;
			}
			else {

				try {
					int isSuccessed = jsonObject.getInt("success");
					if (isSuccessed == IS_SUCCESSED) {

						UserSQLiteDatabase db = new UserSQLiteDatabase(mContext);

						JSONObject userInfos = jsonObject.getJSONObject("data");

						user = initUserInfos(userInfos);
						// The first row of queryByUserType(0) is treated as the previously
						// logged-in user.
						List<User> listUser = db.queryByUserType(0);
						// 获取原先登陆的用户
						if (listUser != null && listUser.size() > 0) {
							User oldUser = listUser.get(0);
							// 用户类型不为2且与原先登录的用户不同时，切换用户数据
							if (oldUser != null && user != null && 2 != user.getType()) {
								if (!oldUser.getUserID().equals(user.getUserID())) {
									DeleteDataManager.getInstance().switchUser(oldUser.getUserID(), mContext);
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean("first_load_data", true);
									editor.commit();

								}
							}

						}

						boolean isTure = db.insertOrUpdate(user);
						LogTag.i(TAG, isTure + "#" + user.getUserID());
						db.close();
						// Roles 0, 1 and 2 map to teacher, student and other; any other role
						// leaves mUserType unchanged.
						if (user.getRole() == 0) {
							DPSApplication.mUserType = "teacher";
						}
						else if (user.getRole() == 1) {
							DPSApplication.mUserType = "student";
						}
						else if (user.getRole() == 2) {
							DPSApplication.mUserType = "other";
						}
						// Must follow the assignment of user, since saveUserInfos reads its id,
						// role and real name.
						saveUserInfos();

						// 解析用户班级相关
						saveCohortInfo(userInfos.getJSONArray("cohort"), user.getUserID());

						// 如果用户是老师，获取老师下面的学生和班极信息，保存数据库中。
						if (user.getRole() == 0) {
							String url = serverIP + "/api?method=getStudentsByTid";
							JSONArray obj = lcUtils.getStudentsByTeacherID(url, user.getUserID());
							// The student helper is created only when the list is non-empty, and
							// parseStudentInfos is called only inside that loop, so it always has
							// a helper.
							int count = obj != null ? obj.length() : 0;
							if (count > 0) {
								mStudentSQLiteDatabase = new StudentSQLiteDatabase(LoginActivity.this);

							}
							for (int i = 0; i < count; i++) {
								JSONObject cohortobj = obj.getJSONObject(i);
								JSONArray studentArray = cohortobj.getJSONArray("students");
								parseStudentInfos(studentArray, cohortobj.getString("cohort_id"));
							}

							if (count > 0) {
								mStudentSQLiteDatabase.close();
							}
							ScreenSQLiteDatabase screenSQLiteDatabase = new ScreenSQLiteDatabase(LoginActivity.this);
							screenSQLiteDatabase.clearUnUsedScreen();
							screenSQLiteDatabase.close();

						}

						// Success is marked only after the user, class and teacher data have been
						// written.
						msg.what = MSG_CORRECT;

						// 清空未处理结束的课本下载
						TextBookSQLiteDatabase textBookSQLiteDatabase = new TextBookSQLiteDatabase(LoginActivity.this);
						textBookSQLiteDatabase.removeDownloadFinish();
						textBookSQLiteDatabase.close();

						DPSApplication.mStatus = DPSApplication.APP_STATUS_LANDED;
					}
					else {
						// Rejected credentials are reported with the server's own "message" text.
						msg.what = MSG_CORRECT_BUT_SHOW_TOAST;
						msg.obj = jsonObject.getString("message");
					}

				}
				catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON anywhere in the success branch, including a rejected user id,
					// ends here.
					msg.what = MSG_UNKONW_ERROR;
				}

			}
			return msg;
		}

		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before any branch, so a toast or the next screen
			// never sits behind it.
			dialog.dismiss();
			switch (result.what) {
			case MSG_INTERNET_EXCEPTION:
				showToast("网络异常！");
				break;
			case MSG_CORRECT_BUT_SHOW_TOAST:
				showToast(result.obj.toString());
				break;
			case MSG_CORRECT:

				// A student's class id comes from the cohort rows just saved. BroadcastService is
				// started with NONE, then goToMyHomepage starts it again with the student command.
				// Other roles pick a class first.
				if (user.getRole() == 1) {
					// 获取学生所在班级的ID
					String cohortId = mCohortSQLiteData.getCohortIDByUserID(user.getUserID());
					// 将选中的班级ID，缓存在文件中.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("class_id", cohortId);
					editor.commit();

					// 启动非教师类型的广播电台
					Intent serviceIntent = new Intent(LoginActivity.this, BroadcastService.class);
					serviceIntent.putExtra("broadcast_service", BroadcastCommand.NONE.ordinal());
					startService(serviceIntent);
					goToMyHomepage();

				}
				else {
					showSelectClassDialog();
				}
				break;

			case MSG_UNKONW_ERROR:
				showToast("未知错误！");
				break;
			case MSG_CLIENT_NOT_ACTIVE:
				showToast("您的客户端未激活！");
				break;
			case MSG_SHOULD_ACTIVE_DEVICE:
				showToast("您的设备还未激活，请先激活后再进行登录！");
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Sends a renewal request with type "0" and the device id. A successful answer replaces the
	 * stored activation record, and the login is then retried.
	 */
	class UpdateTask extends AsyncTask<String, Void, BaseClass<ActiveInfo>> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LoginActivity.this);
			dialog.setMessage(LoginActivity.this.getString(R.string.updating));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected BaseClass<ActiveInfo> doInBackground(String... params) {

			HttpRequestAPI httpRequestAPI = new HttpRequestAPI();

			// 请求参数
			Map<String, String> vars = new HashMap<String, String>();
			vars.put("type", "0");
			vars.put("udid", udid);
			BaseClass<ActiveInfo> info = httpRequestAPI.clientUpgrade(serverIP + "/api?method=clientUpgrade", vars);
			// 续期成功，保存在数据库中.

			if (info.getReturnType() == 1 && info.getE() != null) {
				// The stored activation rows are deleted before the returned one is inserted, so
				// checkTime afterwards reads the renewed dates.
				ClientActiveSQLiteDatabase mSqLiteDatabase = new ClientActiveSQLiteDatabase(mContext);
				mSqLiteDatabase.deleteAll();
				mSqLiteDatabase.insertValue(info.getE());
				mSqLiteDatabase.close();
			}
			return info;

		}

		@Override
		protected void onPostExecute(BaseClass<ActiveInfo> info) {
			super.onPostExecute(info);

			dialog.dismiss();

			// A successful renewal goes straight to LoginTask without running checkTime again; the
			// server's message is shown either way.
			if (info.getReturnType() == 1) {
				doLoginTask();
			}
			Toast.makeText(mContext, info.getErrorMsg(), Toast.LENGTH_SHORT).show();

		}

	}

}
