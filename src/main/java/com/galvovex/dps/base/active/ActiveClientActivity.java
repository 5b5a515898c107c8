/*
 * Activates this client's licence against a configured server and then checks whether the device
 * itself is registered. Tapping next with a pay type chosen starts a background task that posts
 * the activation request, saves the returned server addresses and licence record, creates an
 * institutional user, checks the licence dates and finally asks the server about this device. The
 * task returns a Message whose what code onPostExecute turns into an alert, and only the two
 * success codes make the alert's OK button move on, to login or to device activation. serverlist
 * is filled on the background thread and read later when device activation is opened.
 */
package com.galvovex.dps.base.active;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.setting.ServerInfo;
import com.galvovex.dps.base.setting.SettingActivity;
import com.galvovex.dps.core.AbstractActivity;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveClientActivity extends AbstractActivity {

	private static final String TAG = "ActiveClientActivity";

	/**
	 * Result codes carried in Message.what from doInBackground to onPostExecute and on to
	 * showAlertDialog.
	 */
	private static final int MSG_INTERNET_EXCEPTION = 0;

	private static final int MSG_CORRECT_DEVICE_ACTIVED = 1;

	private static final int MSG_CORRECT_DEVICE_UNACTIVED = 2;

	private static final int MSG_SHOW_TOAST = 3;

	private static final int MSG_UNKNOW_ERROR = 4;

	private static final int MSG_CHECK_TIME_CAN_USER_AND_SHOW_TOAST = 5;

	private static final int MSG_CHECK_TIME_CAN_USE_NO_TOAST = 6;

	private static final int MSG_CHECK_TIME_CANNOT_USER = 7;

	private static final int MSG_CLIENT_ACTIVED_BUT_CANNOT_USE_NOW = 9;

	private static final int MSG_YOU_HAVE_ANTHOR_AUTHORIZE = 10;

	private static final int MSG_CLOUD_PLATFORM_IP_IS_WRONG = 11;

	private ImageView imgPaidOneTime, imgUnPaidOneTime, imgBack, imgNext;

	/**
	 * mClientType is only set here, so checkContent's first test always passes; mPayType stays
	 * null until one of the pay images is tapped.
	 */
	private String mClientType = "1", mPayType, mServerIP, mUdid;

	private LearningCenterUtils mCenterUtils = null;

	/**
	 * Created lazily inside doInBackground, read by onPostExecute for the usable time, and closed
	 * in onDestroy.
	 */
	private ClientActiveSQLiteDatabase mSqLiteDatabase = null;

	private SharedPreferences mSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.active_client);
		initViews();
		mCenterUtils = new LearningCenterUtils(this);
		mSp = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		// The empty default means no server was configured; this value is the base URL prefix for
		// every API call and the key used to pick this server's entry in getServer.
		mServerIP = mSp.getString("serverIP", "");

		// Sent as the device identifier both when activating the client and when asking whether
		// the device is registered.
		mUdid = AndroidUtils.getDeviceId(this);
	}

	private void initViews() {
		imgPaidOneTime = (ImageView) findViewById(R.id.img_paid_one_time);
		imgUnPaidOneTime = (ImageView) findViewById(R.id.img_un_paid_one_time);
		imgBack = (ImageView) findViewById(R.id.back);
		imgNext = (ImageView) findViewById(R.id.next);
		imgPaidOneTime.setOnClickListener(mViewClickListener);
		imgUnPaidOneTime.setOnClickListener(mViewClickListener);
		imgBack.setOnClickListener(mViewClickListener);
		imgNext.setOnClickListener(mViewClickListener);
	}

	/**
	 * The two pay images act as a pair of radio buttons, each selecting itself, clearing the other
	 * and setting mPayType to "1" or "0".
	 */
	View.OnClickListener mViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_paid_one_time:
				imgPaidOneTime.setImageResource(R.drawable.single_button_selected);
				imgUnPaidOneTime.setImageResource(R.drawable.single_button_unselected);
				mPayType = "1";
				break;
			case R.id.img_un_paid_one_time:
				imgUnPaidOneTime.setImageResource(R.drawable.single_button_selected);
				imgPaidOneTime.setImageResource(R.drawable.single_button_unselected);
				mPayType = "0";
				break;
			case R.id.back:
				Intent it = new Intent(ActiveClientActivity.this, SettingActivity.class);
				startActivity(it);
				ActiveClientActivity.this.finish();
				break;
			case R.id.next:
				if (checkContent()) {
					// doInBackground reads these by position: 0 is the base URL, 1 the client
					// type, 2 the pay type, 3 the device id.
					String[] params = new String[] { mServerIP, mClientType, mPayType, mUdid };
					ActiveClientTask asyncTask = new ActiveClientTask();
					asyncTask.execute(params);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Returns true only when the client type is "1" or "2" and the pay type is "0" or "1";
	 * otherwise it toasts the first missing choice, e.g. nothing tapped leaves mPayType null and
	 * shows the pay-type toast.
	 */
	private boolean checkContent() {
		boolean result = false;
		if (!"1".equals(mClientType) && !"2".equals(mClientType))
			showToast("请选择用户类型！");
		else if (!"0".equals(mPayType) && !"1".equals(mPayType))
			showToast("请选择付费方式!");
		else
			result = true;
		return result;
	}

	class ActiveClientTask extends AsyncTask<String, Void, Message> {

		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelled by outside touches so the user waits for the result; onPostExecute
			// dismisses it.
			dialog = new ProgressDialog(ActiveClientActivity.this);
			dialog.setMessage("正在请求授权证书……");
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected Message doInBackground(String... params) {
			Message msg = new Message();
			JSONObject dataObject = mCenterUtils.activeClient(params[0] + "/api?method=clientActive", params[1], params[2], params[3]);
			// A null reply from activeClient is treated as a network failure and skips every later
			// step.
			if (null == dataObject) {
				msg.what = MSG_INTERNET_EXCEPTION;

			} else {
				try {

					if (mSqLiteDatabase == null) {
						mSqLiteDatabase = new ClientActiveSQLiteDatabase(ActiveClientActivity.this);
					}

					// Any success value other than 1 ends the task early, and the server's own
					// message is shown in the alert.
					if (dataObject.getInt("success") != 1) {
						msg.what = MSG_SHOW_TOAST;
						msg.obj = dataObject.getString("message");

						return msg;
					}

					JSONObject isClientActiveDataObj = dataObject.getJSONObject("data");
					// The whole data object is written out before any of it is parsed.
					FileHelper.writeSDJSONFile("/mnt/sdcard/FounderClass/data/server.info", isClientActiveDataObj.toString());
					if (isClientActiveDataObj.has("serverInfos")) {
						JSONArray serverInfos = isClientActiveDataObj.getJSONArray("serverInfos");
						List<ServerInfo> servers = new ArrayList<ServerInfo>();
						for (int i = 0; i < serverInfos.length(); i++) {
							JSONObject serverInfo = serverInfos.getJSONObject(i);
							ServerInfo server = new ServerInfo();
							server.transfrom(serverInfo);
							servers.add(server);
						}

						SharedPreferences.Editor editor = mSp.edit();
						// If no entry matches the base URL, nothing is saved and the stored cloud
						// and message settings keep their old values.
						ServerInfo serverInfo = getServer(servers, params[0]);
						if (serverInfo != null) {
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
							// Called only after commit, so the new cloud addresses are already
							// stored when DPSApplication receives them.
							DPSApplication.updateSetting(cloudIP, cloudStorgeIP);
						}
					}
					// info is null when the ActiveInfo constructor throws, and then the database
					// and user steps below are skipped.
					ActiveInfo info = getActiveInfoByJsonObject(isClientActiveDataObj);
					if (info != null) {
						mSqLiteDatabase.insertValue(info);

						UserSQLiteDatabase userSQLiteDatabase = new UserSQLiteDatabase(ActiveClientActivity.this);
						User user = getInstitutionalUser(info.getCloud_id(), info.getCloud_name());

						if (user == null) {
							msg.what = MSG_CLOUD_PLATFORM_IP_IS_WRONG;
							return msg;

						}

						// Deleting before inserting makes a repeated activation replace the stored
						// institutional user with this cloud id and name.
						userSQLiteDatabase.deleteInstitutionalUser(info.getCloud_id(), info.getCloud_name());

						userSQLiteDatabase.insert(user);

						userSQLiteDatabase.close();
					}

					// Expired licences and pay-type conflicts end the task here; a near-expiry
					// warning is kept in msg.obj and added to the success alert, and the
					// no-warning case falls through.
					Message tempMsg = checkTime(info);
					switch (tempMsg.what) {

					case MSG_CHECK_TIME_CANNOT_USER:

						msg = tempMsg;
						return msg;

					case MSG_CHECK_TIME_CAN_USER_AND_SHOW_TOAST:

						// Only the text is copied; msg.what is set later by the device check.
						msg.obj = tempMsg.obj.toString();
						break;
					case MSG_YOU_HAVE_ANTHOR_AUTHORIZE:

						msg = tempMsg;
						return msg;

					default:
					}

				} catch (JSONException e) {
					e.printStackTrace();
					LogTag.i(TAG, e.getMessage());
					msg.what = MSG_UNKNOW_ERROR;
					return msg;
				}

				// The device check runs only after the licence steps passed, using the same base
				// URL and the device id from params[3].
				JSONObject jsonObject = mCenterUtils.judgeDeviceHasActived(params[0] + "/api?method=isDeviceActive", params[3]);
				try {
					if (null == jsonObject) {
						msg.what = MSG_INTERNET_EXCEPTION;
					} else if (jsonObject.getInt("success") == 1) {
						JSONObject dataObjectDevice = jsonObject.getJSONObject("data");
						JSONObject databusObject = dataObjectDevice.getJSONObject("databus");
						String classServerID = databusObject.getString("id");
						String className = databusObject.getString("name");
						JSONObject deviceObject = dataObjectDevice.getJSONObject("device");
						String deviceID = deviceObject.getString("id");
						String deviceName = deviceObject.getString("name");
						SharedPreferences.Editor editor = mSp.edit();
						editor.putString("deviceid", deviceID);
						editor.putString("landclass_server_id", classServerID);
						editor.putString("landclass_server_name", className);
						// The display name joins class and device names, e.g. class "A" and device
						// "B" give "A-B".
						editor.putString("deviceid_name", className + "-" + deviceName);
						editor.commit();
						msg.what = MSG_CORRECT_DEVICE_ACTIVED;
					} else {

						// Unregistered device: if the licence allows use now, the server list is
						// fetched for the device activation screen, and a null list counts as a
						// network failure.
						if (mSqLiteDatabase.canUseClient()) {
							serverlist = mCenterUtils.getServerList(params[0] + "/api?method=serverList");

							if (null != serverlist) {
								msg.what = MSG_CORRECT_DEVICE_UNACTIVED;
							} else {
								msg.what = MSG_INTERNET_EXCEPTION;
							}

						} else {
							msg.what = MSG_CLIENT_ACTIVED_BUT_CANNOT_USE_NOW;
						}

					}
				} catch (JSONException e) {
					LogTag.i("SettingActivity", "判断设备是否注册过程中，解析JsonObject出错！");
					e.printStackTrace();
					msg.what = MSG_UNKNOW_ERROR;
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(Message result) {
			dialog.dismiss();
			String value = null;

			switch (result.what) {
			case MSG_INTERNET_EXCEPTION:
				value = "网络连接异常！";
				showAlertDialog(MSG_INTERNET_EXCEPTION, value);
				break;
			case MSG_CHECK_TIME_CANNOT_USER:
				showAlertDialog(MSG_CHECK_TIME_CANNOT_USER, result.obj.toString());
				break;
			case MSG_YOU_HAVE_ANTHOR_AUTHORIZE:
				showAlertDialog(MSG_YOU_HAVE_ANTHOR_AUTHORIZE, result.obj.toString());

				break;
			case MSG_CORRECT_DEVICE_ACTIVED:
				value = getString(R.string.active_client_success);

				// Adds the expiry warning from checkTime, if there was one, under the success
				// text.
				if (result.obj != null)
					value += "\n" + result.obj.toString();
				showAlertDialog(MSG_CORRECT_DEVICE_ACTIVED, value);

				break;
			case MSG_CORRECT_DEVICE_UNACTIVED:
				value = getString(R.string.active_client_success);
				if (result.obj != null)
					value += "\n" + result.obj.toString();
				showAlertDialog(MSG_CORRECT_DEVICE_UNACTIVED, value);

				break;
			case MSG_SHOW_TOAST:
				showAlertDialog(MSG_SHOW_TOAST, result.obj.toString());
				break;
			case MSG_UNKNOW_ERROR:
				value = "未知的错误！";
				showAlertDialog(MSG_UNKNOW_ERROR, value);
				break;
			case MSG_CLIENT_ACTIVED_BUT_CANNOT_USE_NOW:
				// The alert text is the usable time taken from the licence database.
				showAlertDialog(MSG_CLIENT_ACTIVED_BUT_CANNOT_USE_NOW, mSqLiteDatabase.getCanUseTime());
				break;
			case MSG_CLOUD_PLATFORM_IP_IS_WRONG:
				showAlertDialog(MSG_CLOUD_PLATFORM_IP_IS_WRONG, "连接云平台出错！");
				break;
			default:
				break;
			}
		}
	}

	private ServerInfo getServer(List<ServerInfo> servers, String ip) {
		int index = ip.indexOf("http://");
		if (index >= 0) {
			ip = ip.substring(index + "http://".length(), ip.length());
		}
		for (int i = 0; i < servers.size(); i++) {
			if (servers.get(i).getIp().contains(ip)) {
				return servers.get(i);
			}
		}
		return null;
	}

	/**
	 * Written by doInBackground, passed as a Serializable extra to ActiveDeviceActivity, and
	 * cleared in onDestroy.
	 */
	private ArrayList<HashMap<String, String>> serverlist = null;

	/**
	 * msg decides what OK does: the device-activated code opens login and the device-unactivated
	 * code opens device activation, both finishing this screen; every other code just closes the
	 * alert.
	 */
	private void showAlertDialog(final int msg, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				switch (msg) {

				case MSG_SHOW_TOAST:

					break;
				case MSG_CORRECT_DEVICE_ACTIVED:
					// 设备注册成功
					showToast(getString(R.string.active_client_success));
					Intent loginIt = new Intent(ActiveClientActivity.this, LoginActivity.class);
					startActivity(loginIt);
					ActiveClientActivity.this.finish();

					break;
				case MSG_CORRECT_DEVICE_UNACTIVED:// 正确且未激活，跳转到设备激活界面。

					Intent intent = new Intent(ActiveClientActivity.this, ActiveDeviceActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("serverlist", serverlist);
					intent.putExtras(mBundle);
					startActivity(intent);
					ActiveClientActivity.this.finish();
					break;
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Renew type "1" needs no checks. Otherwise the chosen pay type must equal the renew type, or
	 * one of two refusal texts is picked by mPayType; when they match, the end dates decide
	 * between usable, usable with a warning, and expired.
	 */
	private Message checkTime(ActiveInfo info) {
		Message msg = new Message();
		if ("1".equals(info.getClientRenewType())) {
			msg.what = MSG_CHECK_TIME_CAN_USE_NO_TOAST;
		} else {

			if (!mPayType.equals(info.getClientRenewType())) {
				String s;
				if (mPayType.equals("1")) {
					s = "对不起，您客户端授权证书已经绑定了按学年购买，\n 无法再次进行一次性购买！";

				} else {
					s = "对不起，您的客户端授权证书已经绑定了一次性购买，\n无法再次进行按学年购买！";
				}
				msg.what = MSG_YOU_HAVE_ANTHOR_AUTHORIZE;
				msg.obj = s;

			} else {

				long currentTime = System.currentTimeMillis(); // 当前时间

				long endTime = info.getEndDate();

				if (currentTime > endTime) {
					long endExtendTime = info.getEndDateExtend();
					if (currentTime > endExtendTime) {
						msg.what = MSG_CHECK_TIME_CANNOT_USER;
						msg.obj = "授权成功，但是该客户端授权证书已经超过了使用期限！";

					} else {
						// Integer division rounds down, e.g. an extension ending 2.5 days from now
						// gives 2 days.
						int leftDays = (int) ((endExtendTime - currentTime) / (1000 * 3600 * 24));

						msg.what = MSG_CHECK_TIME_CAN_USER_AND_SHOW_TOAST;

						msg.obj = "您的客户端授权证书已经到期了，您还可以额外使用" + leftDays + "天";

					}
				} else {

					// 1000L forces long arithmetic because 30 days is 2,592,000,000 ms, above the
					// int maximum of 2,147,483,647; a licence ending within 30 days gets the
					// warning.
					if (currentTime + 1000L * 3600 * 24 * 30 > endTime) {
						msg.what = MSG_CHECK_TIME_CAN_USER_AND_SHOW_TOAST;
						msg.obj = "您的客户端授权证书已不足一个月就要到期了！";
					} else {
						msg.what = MSG_CHECK_TIME_CAN_USE_NO_TOAST;
					}
				}
			}

		}
		return msg;
	}

	/**
	 * 返回机构用户持久化对象
	 */
	public User getInstitutionalUser(String userID, String username, JSONObject jsonobj) {
		// A user is built only when jsonobj is present and its status is 1; a missing key or any
		// other status gives null, and secretKey becomes the user's general key.
		try {
			if (null != jsonobj && jsonobj.getInt("status") == 1) {
				User pushUser = new User();
				pushUser.setUserID(userID);
				pushUser.setName(username);
				pushUser.setType(1);
				String secretKey = jsonobj.getString("secretKey");
				pushUser.setGeneralKey(secretKey);// 客户端授权码
				pushUser.setSex(1);
				pushUser.setTrueName(username);
				return pushUser;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 默认生成机构用户持久化对象（授权码为空）
	 */
	public User getInstitutionalUser(String userID, String username) {
		// Builds the same type-1 user as the three-argument form, but with an empty general key
		// and never null.
		User pushUser = new User();
		pushUser.setUserID(userID);
		pushUser.setName(username);
		pushUser.setType(1);
		pushUser.setGeneralKey("");// 客户端授权码
		pushUser.setSex(1);
		pushUser.setTrueName(username);
		return pushUser;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to settings and finishes this screen, and the event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(this, SettingActivity.class);
			startActivity(it);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private ActiveInfo getActiveInfoByJsonObject(JSONObject obj) {
		ActiveInfo info = null;
		try {

			// Any exception from parsing is logged and turns into a null result, which the caller
			// treats as having no licence record.
			info = new ActiveInfo(obj);

		} catch (Exception e) {
			LogTag.i(TAG, "getActiveInfoByJsonObject:" + e.getMessage());
		}
		return info;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database the task may have opened and drops the server list, which is no
		// longer needed once this screen is gone.
		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.close();
		}
		if (serverlist != null) {
			serverlist.clear();
		}
		serverlist = null;
	}

	private void showToast(String content) {
		// Short toasts are used for the selection prompts in checkContent and for the success
		// notice before login.
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
