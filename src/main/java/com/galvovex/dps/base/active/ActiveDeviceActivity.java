/*
 * Lets the user pick a server from the list passed in the "serverlist" intent extra, load that
 * server's devices, and activate one of them for this phone. A server tap, which onStart also
 * simulates for row 0, clears the grid and starts DownDeviceListTask, which fetches the devices
 * from the stored serverIP and rebinds the grid. Tapping an inactive device asks for confirmation
 * and runs ActiveDeviceTask. On success the chosen server and device are written to the "data"
 * preferences and LoginActivity is opened; when the saved server differs, DeleteCourseTask runs
 * first. The fields serverID, mServerName and mDeviceNo are set by the server tap and by
 * activation, and the later tasks read them.
 */
package com.galvovex.dps.base.active;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.setting.SettingActivity;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.DeleteDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDeviceActivity extends Activity {
	
	private ImageView mImgDeviceUnActived = null;//未激活
	private ImageView mImgDeviceHasActived = null;//已激活
	private ImageView mImgAllDevices = null;//全部设备
	private ImageView mImgBack = null;
	
	private ListView mListviewServers = null;
	private GridView mGridDevices = null;
	private DeviceServerAdapter mServerAdapter = null;
	private DeviceAdapter mDeviceAdapter = null;
	private ArrayList<HashMap<String, String>> mServerList = null;//服务器列表
	private ArrayList<HashMap<String, String>> mDeviceList = new ArrayList<HashMap<String, String>>();//设备列表
	/**
	 * Holds the device-list load in flight; onPostExecute sets it back to null, so the next load
	 * only cancels a task that is still running.
	 */
	private DownDeviceListTask task = null;
	
	private SharedPreferences sp = null;
	private LearningCenterUtils mLCUtils = null;
	/**
	 * mServerName and serverID come from the last tapped server, mDeviceNo is built only on a
	 * successful activation, and serverIP is the base to which each API path is appended.
	 */
	private String mServerName, mDeviceNo, serverIP;
	private String serverID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_device);
		
		// The unchecked cast expects an ArrayList of maps with "serverName" and "serverID" keys; a
		// missing extra leaves this null, which DeviceServerAdapter replaces with its own empty
		// list.
		mServerList = (ArrayList<HashMap<String, String>>) this.getIntent().getSerializableExtra("serverlist");
		sp = this.getSharedPreferences("data", MODE_PRIVATE);
		// Read once when the screen is created, so each request during this screen's life uses
		// this value.
		serverIP = sp.getString("serverIP", "");
		initViews();
	}
	
	
	
	/**
	 * 下载设备列表
	 * @param serverid
	 */
	private void downloadDeviceListTask(String serverid){
		String[] params = {serverid};
		// An AsyncTask instance runs only once, so a load still running is cancelled and a new
		// task is created for every load.
		if (task != null) {
			task.cancel(true);
		}
		task = new DownDeviceListTask();
		task.execute(params);
	}
	@Override
	protected void onStart() {
	
		super.onStart();
		// Runs on every onStart, so the first server's devices load again each time the screen
		// comes back to the front; the item listener reads only parent and position, not the
		// passed view.
		mListviewServers.performItemClick(mListviewServers.getChildAt(0)
				, 0, 0);
	}
	
	
	
	/**
	 * 返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(this,LoginActivity.class);
			startActivity(it);
			finish();
		}
		
		
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	View.OnClickListener viewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.img_device_unactive://未激活
				// Filters act on whichever DeviceAdapter is current, because DownDeviceListTask
				// replaces this field after each load.
				mDeviceAdapter.showUnActivedDevice();
				break;
			case R.id.img_device_has_active://已激活
				mDeviceAdapter.showHasActivedDevice();
				break;
			case R.id.img_device_all://全部
				mDeviceAdapter.shwoAllDevie();
				break;
				
			case R.id.img_device_back://返回
				Intent it = new Intent(ActiveDeviceActivity.this,SettingActivity.class);
				startActivity(it);
				finish();
				break;
				
			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * 为界面对象绑定事件
	 */
	private void initViews() {
		mImgAllDevices = (ImageView) findViewById(R.id.img_device_all);
		mImgBack = (ImageView) findViewById(R.id.img_device_back);
		mImgDeviceHasActived = (ImageView) findViewById(R.id.img_device_has_active);
		mImgDeviceUnActived = (ImageView) findViewById(R.id.img_device_unactive);
		
		mListviewServers = (ListView) findViewById(R.id.list_landclass_server);
		mGridDevices = (GridView) findViewById(R.id.gridview_device_list);
		
		mImgAllDevices.setOnClickListener(viewClickListener);
		mImgBack.setOnClickListener(viewClickListener);
		mImgDeviceHasActived.setOnClickListener(viewClickListener);
		mImgDeviceUnActived.setOnClickListener(viewClickListener);
		
		mServerAdapter = new DeviceServerAdapter(this, mServerList);
		mListviewServers.setAdapter(mServerAdapter);
		mListviewServers.setOnItemClickListener(itemClickListener);
		mDeviceAdapter = new DeviceAdapter(this, mDeviceList);
		mGridDevices.setAdapter(mDeviceAdapter);
		mGridDevices.setOnItemClickListener(itemClickListener);
	}
	
	
	/**
	 * Kept as fields because the dialog button callbacks run later and read deviceItem, so
	 * confirming activates the device tapped last.
	 */
	HashMap<String, String> serverItem = null;
	HashMap<String, String> deviceItem = null;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				int position, long id) {
		
			switch (parent.getId()) {
				/////服务器点击
			case R.id.list_landclass_server:
				serverItem = (HashMap<String, String>) parent.getItemAtPosition(position);
				mServerName = serverItem.get("serverName");
				serverID = serverItem.get("serverID");
				// Empties the shared device list and both filter caches, so a split made for the
				// previous server is not reused.
				mDeviceAdapter.clearDeviceList();
				mServerAdapter.setCurrentItem(position);
				downloadDeviceListTask(serverID);
				break;
				//////////////明细点击
			case R.id.gridview_device_list:
				deviceItem = (HashMap<String, String>) parent.getItemAtPosition(position);
				// A device with isactive "1" is already taken and only gets an informational
				// dialog; any other value offers activation.
				if (deviceItem.get("isactive").equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActiveDeviceActivity.this);
					builder.setMessage("该条设备ID号已被激活，请选择其他的设备ID来激活您的设备!");
					builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					
				}else{
					AlertDialog.Builder activeDialog = new AlertDialog.Builder(ActiveDeviceActivity.this);
					activeDialog.setMessage(getString(R.string.sure_active_device));
					activeDialog.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String deviceID = deviceItem.get("deviceID");
							ActiveDeviceTask activeDeviceTask = new ActiveDeviceTask();
							activeDeviceTask.execute(deviceID);
							dialog.dismiss();
						}
					});
					activeDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					activeDialog.create().show();
				}
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onResume() {
	
		super.onResume();
		
	}
	@Override
	protected void onPause() {
	
		super.onPause();
	}
	
	
	
	

	/**
	 * Activates one device in the background; doInBackground returns true only when the JSON reply
	 * has success equal to 1, and a null reply or a JSONException yields false.
	 */
	class ActiveDeviceTask extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog dialog;
		String deviceID;
		@Override
		protected void onPreExecute() {
		
			super.onPreExecute();
			dialog = new ProgressDialog(ActiveDeviceActivity.this);
			dialog.setMessage(getString(R.string.is_activing_device));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			//设备激活API
			String activateURL = new StringBuilder(String.valueOf(serverIP)).append("/api?method=deviceActive").toString();
			//手机UUID
			String udid = AndroidUtils.getDeviceId(ActiveDeviceActivity.this);
			//需要激活的设备ID
			deviceID = params[0];
			// Sends the selected serverID, the device id and this phone's id from
			// AndroidUtils.getDeviceId; a null result is treated as failure.
			JSONObject result = LearningCenterUtils.activatePad(activateURL, serverID, deviceID, udid);
			if (result!=null) {
				try {
					if (result.getInt("success") == 1) {
						// The display name saved later, e.g. server "S1" with data "07" gives
						// "S1-07".
						mDeviceNo = mServerName + "-" + result.getString("data");
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return false;
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			AlertDialog.Builder bulider = new AlertDialog.Builder(ActiveDeviceActivity.this);
			if(result){
				bulider.setMessage(getString(R.string.active_device_success));
			}else{
				bulider.setMessage(getString(R.string.active_device_fail));
			}
			
			bulider.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (result) {
						// The stored server decides the path: a different serverID first runs
						// DeleteCourseTask, which saves the same keys when it ends, while the same
						// server saves at once. With no id stored the default is returned, so a
						// first activation with a non-empty serverID takes the DeleteCourseTask
						// path.
						final String oldClassServerId = sp.getString("landclass_server_id", "");
						SharedPreferences.Editor editor = sp.edit();
						if (!oldClassServerId.equals(serverID)) {
							DeleteCourseTask deleteCourseTask = new DeleteCourseTask();
							deleteCourseTask.deviceID = deviceID;
							deleteCourseTask.execute();
						}else {
							editor.putString("deviceid", deviceID);
							editor.putString("landclass_server_id", serverID);
							editor.putString("landclass_server_name", mServerName);
							editor.putString("deviceid_name", mDeviceNo);
							editor.putBoolean("first_load_data", true);
							editor.commit();
							Intent it = new Intent(ActiveDeviceActivity.this,LoginActivity.class);
							startActivity(it);
							finish();
						}
					}
				}
			});
			
			bulider.create().show();
		}
	}
	
	

	
	
	/**
	 * Runs DeleteDataManager.switchCourse off the main thread before the new server is saved; any
	 * exception becomes false.
	 */
	class DeleteCourseTask extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog dialog;
		String deviceID;
		@Override
		protected void onPreExecute() {
		
			super.onPreExecute();
			dialog = new ProgressDialog(ActiveDeviceActivity.this);
			dialog.setMessage(getString(R.string.is_activing_device));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				DeleteDataManager.getInstance().switchCourse(ActiveDeviceActivity.this);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// The preferences are written and LoginActivity started whatever result is, so a
			// failed switchCourse leads to the same outcome.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("first_load_data", true);
			editor.putString("deviceid", deviceID);
			editor.putString("landclass_server_id", serverID);
			editor.putString("landclass_server_name", mServerName);
			editor.putString("deviceid_name", mDeviceNo);
			editor.commit();
			Intent it = new Intent(ActiveDeviceActivity.this,LoginActivity.class);
			startActivity(it);
			finish();
		}
	}
	
	

	
	
	/**
	 * 下载设备列表并绑定到界面
	 */
	class DownDeviceListTask extends AsyncTask<String, Integer, Void>{
		
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
		
			dialog=new ProgressDialog(ActiveDeviceActivity.this);
			dialog.setMessage(getString(R.string.connecting_learning_center));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			
			// The server id arrives as params[0]; the URL is built from serverIP the same way as
			// the activation URL.
			String deviceURL = new StringBuilder(String.valueOf(serverIP)).append("/api?method=deviceList").toString();
			if (mLCUtils == null) {
				// Created on the first load and reused for later ones, built on the application
				// context rather than this activity.
				mLCUtils = new LearningCenterUtils(getApplicationContext());
			}
			// Replaces the field with a new list instead of filling the old one, so the adapter
			// bound earlier keeps the old list until onPostExecute binds a new one.
			mDeviceList = mLCUtils.getDeviceList(deviceURL, params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			// A new adapter starts with empty filter caches for this server's devices.
			mDeviceAdapter = new DeviceAdapter(ActiveDeviceActivity.this, mDeviceList);
			mGridDevices.setAdapter(mDeviceAdapter);
			dialog.dismiss();
			task.cancel(true);
			task = null;
		}
		
		@Override
		protected void onCancelled() {
			// A cancelled load skips onPostExecute, so only the dialog is closed and the grid
			// keeps its current adapter.
			super.onCancelled();
			dialog.dismiss();
		}
	}
}
