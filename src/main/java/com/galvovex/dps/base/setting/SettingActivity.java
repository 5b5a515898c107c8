package com.galvovex.dps.base.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.active.ActiveClientActivity;
import com.galvovex.dps.base.active.ActiveDeviceActivity;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.core.AbstractActivity;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.BookCertSQLiteData;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.DeleteDataManager;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.file.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AbstractActivity{
	private static final String TAG = "SettingActivity";
	private EditText mEdtInputIp;
	private LinearLayout 	mLayoutInputIp;
	private ImageView mImgSureOrComplete;
	private ImageButton mSettingIPButton;		//部署云平台IP设置按钮
	private LearningCenterUtils mLCUtils = null;
	/**
	 * Server list fetched by the task when the client is activated but the device is not; written
	 * on the background thread and handed to ActiveDeviceActivity by onPostExecute or a dialog
	 * button.
	 */
	private ArrayList<HashMap<String, String>> serverlist = null;
	public String IPADDRESS = null;
	/**
	 * serverIP as read in initViews, or "XXX" when none was saved; the task compares it with
	 * IPADDRESS to decide whether to switch center data.
	 */
	private String oldIpValue = null;
	private ClientActiveSQLiteDatabase mSqLiteDatabase = null;
	private FrameLayout edtInputLinearlayout;			//ip输入框所在布局
	private InputMethodManager m_imm;
	private SharedPreferences sp;
	private ImageView switchIpButton;
	private SwitchIPPopwindow mPopupWindow;	//切换ip的弹出窗口
	private HashMap<String, String> activateMap;
	/**
	 * Extra from the launching intent, passed on unchanged to every LoginActivity this screen
	 * starts.
	 */
	private String mExternalDpub;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		if(getIntent() != null){
			mExternalDpub = getIntent().getStringExtra("ExternalDpub");
		}
		// The same "data" file holds serverIP and the server settings
		// written below.
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		// initViews reads sp, so the preferences must be opened first.
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		
		//初始化组件
		intialise();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup is placed at screen coordinates taken from the input layout, so after a
		// rotation it is dismissed rather than left at a stale position.
		if(mPopupWindow!= null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// m_imm is set in intialise from onStart, which always runs before onPause, so it is
		// non-null when the keyboard is hidden here.
		mEdtInputIp.clearFocus();
		//隐藏输入法  
        m_imm.hideSoftInputFromWindow(mEdtInputIp.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLCUtils = null;
		// mSqLiteDatabase is only created lazily by the task, so it may still be null here.
		if(mSqLiteDatabase != null){
			mSqLiteDatabase.close();
		}
		if(activateMap != null && !activateMap.isEmpty()){
			activateMap.clear();
			activateMap = null;
		}
		if(serverlist != null && !serverlist.isEmpty()){
			serverlist.clear();
			serverlist = null;
		}
		
		android.os.Process.killProcess(getTaskId());
	}
	
	/**
	 * 初始化组件
	 */
	private void initViews() {
		edtInputLinearlayout = (FrameLayout)findViewById(R.id.edt_input_linearlayout);
		mLayoutInputIp = (LinearLayout)findViewById(R.id.layout_input_ip_address);
		mImgSureOrComplete  = (ImageView)findViewById(R.id.img_setting_sure_or_complete);
		mEdtInputIp			= (EditText)findViewById(R.id.edt_input_center_ip);
		mImgSureOrComplete.setOnClickListener(clickListener);
		mEdtInputIp.setOnClickListener(clickListener);
		mSettingIPButton = (ImageButton)findViewById(R.id.setting_ip_address);
		mSettingIPButton.setOnClickListener(clickListener);
		switchIpButton = (ImageButton)findViewById(R.id.setting_switch_ip);
		switchIpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two half-widths cancel, so the popup's left edge lines up with the input
				// layout's left edge and its top with the layout's bottom edge.
				int[] location=new int[2];
				edtInputLinearlayout.getLocationOnScreen(location);
				// mPopupWindow exists only when initViews found more than one saved server;
				// otherwise a toast says there are no options.
				if(mPopupWindow==null){
					Toast.makeText(SettingActivity.this, " 没有选项", Toast.LENGTH_SHORT).show();
				}else{
					//在指定位置显示弹出框
					mPopupWindow.showAtLocation(switchIpButton, Gravity.LEFT | Gravity.TOP,
		                    location[0] - edtInputLinearlayout.getWidth()/2 + edtInputLinearlayout.getWidth()/2, location[1] + edtInputLinearlayout.getHeight());
					// Switches the button to its open image; the same button is passed to the
					// popup when it is built.
					switchIpButton.setBackgroundResource(R.drawable.setting_ip_switch_up);
				}
			}
		});
		//读取上次保存的服务器ip
		oldIpValue = sp.getString("serverIP", "XXX");
		if(oldIpValue != null && !oldIpValue.equals("XXX")){
			String str = oldIpValue.substring(oldIpValue.indexOf("http://")+7, oldIpValue.length());
			mEdtInputIp.setText(str);
			JSONObject serverInfosOB = null;
			// server.info is the data object the task writes after a successful client check; a
			// missing or non-JSON file leaves serverInfosOB null and hides the switch button.
			File jsonfile = new File("/mnt/sdcard/FounderClass/data/server.info");
			if(jsonfile.exists()){
				byte []  buffer = FileHelper.getFileByteArray("/mnt/sdcard/FounderClass/data/server.info");
				try {
					serverInfosOB = new JSONObject(new String(buffer));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(str.equals("") || serverInfosOB == null){
				//如果上次录入的ip为空ip，不显示切换ip的按钮，同时如果jsonfile为空也不显示
				switchIpButton.setVisibility(View.GONE);
			}else{
				JSONArray severInfosArray = null;
				try {
					if(serverInfosOB.has("serverInfos")){
						severInfosArray = serverInfosOB.getJSONArray("serverInfos");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//如果存在多个ip，需要切换
				if(severInfosArray != null && severInfosArray.length() > 1){
					switchIpButton.setVisibility(View.VISIBLE);
					mPopupWindow = new SwitchIPPopwindow(SettingActivity.this, severInfosArray, edtInputLinearlayout.getWidth(), mEdtInputIp,switchIpButton);
				}else{
					//只存在一个ip，没有必要展示切换按钮
					switchIpButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 初始化组件
	 */
	private void intialise() {
		// Runs on every onStart, so returning to the screen always shows the input row with focus
		// and keyboard cleared.
		mLayoutInputIp.setVisibility(View.VISIBLE);
		mEdtInputIp.setSelected(false);
		mEdtInputIp.clearFocus();
		
		m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//隐藏输入法  
		m_imm.hideSoftInputFromWindow(mEdtInputIp.getWindowToken(), 0); 
		
	}
	/**
	 * Shared by the confirm image and the cloud-platform button; clicks on the edit text also
	 * reach it but fall through to default.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 设置ip点击确定
			case R.id.img_setting_sure_or_complete:
				clickSetSureOrComplete();
				break;
			case R.id.setting_ip_address:
				//显示云平台设置页面
				showSettingIPDialog();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * 显示云平台IP设置页面
	 */
	protected void showSettingIPDialog() {
		Intent i = new Intent(SettingActivity.this,SettingCloudPlatformActivity.class);
		startActivity(i);
	}

	/**
	 * @函数功能: 校验输入的ip地址的有性
	 * @函数名称 : checkOutIPAddress
	 * @return 有效值  true OR 无效值 false
	 * @param ips
	 */
	private boolean checkOutIPAddress(String ips ) {
		String s = ips.trim();
		
		String reg = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";    
		Pattern pattern = Pattern.compile(reg);  
		Matcher matcher = pattern.matcher(s);  
		
		String regOr = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\:\\d{2,4}";
		Pattern patternOr = Pattern.compile(regOr);  
		Matcher matcherOr = patternOr.matcher(s);  
		boolean flage = false;
		if(matcher.matches()){
			flage = true;
		}
		if(matcherOr.matches()){
			flage = true;
		}
		if(!flage){
			Toast.makeText(this, "输入的ip地址的格式不对！", Toast.LENGTH_SHORT).show();
		}
		return flage;
		}
	
	/**
	 * 如果输入的ip地址跟保存的地址不一样就删除用户、授权和证书数据
	 * @param iString
	 */
	private boolean clearUserInfo(String iString) {
		// Compares against the stored serverIP; when none is stored checkIpEqual returns false, so
		// the first saved address also clears the user, authorization and book certificate tables.
		// The caller saves the new address only when this returns true.
		String ipAddress = sp.getString("serverIP", "");
		boolean isClear = false;
		if(!checkIpEqual(ipAddress,iString)){
			UserSQLiteDatabase userSQLiteDatabase = new UserSQLiteDatabase(this);
			AuthorizeSQLiteDatabase authorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(this);
			BookCertSQLiteData bookCertSQLiteData = new BookCertSQLiteData(this);
			userSQLiteDatabase.deleteAllInfo();
			authorizeSQLiteDatabase.deleteAllInfo();
			bookCertSQLiteData.deleteAllInfo();
			
			userSQLiteDatabase.close();
			bookCertSQLiteData.close();
			authorizeSQLiteDatabase.close();
			isClear = true;
		}
		return isClear;
	}
	
	/**
	 * 比较两个ip是否相同
	 * @param oldIp1
	 * @param newIp1
	 * @return
	 */
	private boolean checkIpEqual(String oldIp1, String newIp1){
		boolean equalIp = false;
		if(oldIp1 != null && !oldIp1.equals("")){
			String oldIp = oldIp1.substring(5);
			String newIp = newIp1.substring(5);
			if(oldIp.contains(":") && newIp.contains(":")){
				equalIp = oldIp.equals(newIp);
			}else if(oldIp.contains(":") && newIp.contains(":") == false){
				newIp = newIp + ":80";
				equalIp = newIp.equals(oldIp);
			}else if(oldIp.contains(":") == false && newIp.contains(":")){
				oldIp = oldIp + ":80";
				equalIp = oldIp.equals(newIp);
			}else {
				equalIp = oldIp.equals(newIp);
			}
		}
		return equalIp;
	}
	
	private void clickSetSureOrComplete() {
		//获取输入ip地址
		IPADDRESS = mEdtInputIp.getText().toString();
		//檢驗ip地址的合法性
		if(checkOutIPAddress(IPADDRESS)){
			// The prefix is added only after validation, so the regex sees the bare address.
			IPADDRESS = "http://"+IPADDRESS;
			
			// Created once and reused for later confirms; every server request in the task goes
			// through it.
			if(mLCUtils == null){
				mLCUtils = new LearningCenterUtils(this);
			}
			LoadServerListTask task = new LoadServerListTask();
			task.execute();
		}
						
	}
	
	/**
	 * Runs the whole check chain off the UI thread and returns one Message whose what is one of
	 * the codes below. checkTime also uses obj for a licence text and arg1 for a renew flag, and
	 * onPostExecute reads all three.
	 */
	class LoadServerListTask extends AsyncTask<Void, Void, Message>{
		private static final int MSG_WIFI_NOT_OPEN = 0;
		private static final int MSG_NETWORK_EXCEPTION = 1;
		private static final int MSG_CLIENT_ACTIVED_BUT_DEVICE_NOT_ACTIVED = 2;
		private static final int MSG_DEVICE_ACTIVED = 3;
		private static final int MSG_CLIENT_NOT_ACTIVED = 4;
		private static final int MSG_CHECK_TIME_NOT_USE = 5;
		private static final int MSG_CHECK_TIME_CAN_USE_AND_SHOW_TOAST = 6;
		private static final int MSG_CHECK_TIME_CAN_USE_NO_TOAST = 7;
		private static final int MSG_CHECK_TIME_SHOULD_ATHORIZE = 8;
		private static final int MSG_CLIENT_ACTIVED_BUT_CANNOT_USE_NOW = 9;
		private static final int MSG_NETWORK_NOT_USE = 10;
		private static final int MSG_CLOUD_PLATFORM_IP_IS_WRONG = 11; //云平台ip地址不对
		private static final int MSG_NETWORK_TIMEOUT = 12; //超时
		private static final int MSG_ALAYNISE_DATA_ERROR = -1;
		ProgressDialog dialog;
		/**
		 * Shared result object: doInBackground fills it, and the dialog buttons read its what and
		 * then reset it to null after a click.
		 */
		Message mMessage = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SettingActivity.this);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
		}
		@Override
		protected Message doInBackground(Void... params) {
            mMessage = new Message();
            // The probe result is taken before the Wi-Fi check but only read after it: -1 means a
            // connection failure, 500 or 404 an address that is not a working deployment, and 408
            // a timeout.
            int checkNetwork = HttpUtils.checkSettingNetwork(IPADDRESS);
			if(HttpUtils.checkWiFiActive(SettingActivity.this) == false){
            	mMessage.what = MSG_WIFI_NOT_OPEN;
                return mMessage;
            }
            if(checkNetwork == -1){
            	mMessage.what = MSG_NETWORK_EXCEPTION;
                return mMessage;
            }
            if(checkNetwork == 500 || checkNetwork == 404){
            	//原因可能是部署平台崩溃或者是非本平台部署的ip
            	mMessage.what = MSG_NETWORK_NOT_USE;
            	return mMessage;
            }
            if(checkNetwork == 408){
            	mMessage.what = MSG_NETWORK_TIMEOUT;    //连接云平台超时
            	return mMessage;
            }
			// Any change from the address shown at start, including the "XXX" case, makes
			// DeleteDataManager switch the center's data before the account tables are checked.
			if(!oldIpValue.equals(IPADDRESS)){
				DeleteDataManager.getInstance().switchCerterIp(SettingActivity.this);
			}
            //清除之前的账号信息数据库
            if(clearUserInfo(IPADDRESS)){
            	SharedPreferences.Editor editor=sp.edit();
    			editor.putString("serverIP", IPADDRESS);
    			editor.putBoolean("first_load_data", true);
    			editor.commit();
            }
            
			//获取设备id
			String udid = AndroidUtils.getDeviceId(SettingActivity.this);
			if(mSqLiteDatabase == null){
				mSqLiteDatabase = new ClientActiveSQLiteDatabase(SettingActivity.this);
			}
			//判断客户端是否注册
			String URL = IPADDRESS+"/api?method=isClientActive";
			// A null reply counts as a network failure; a reply with success 0 sends the user to
			// client activation.
			JSONObject isClientActiveObj = mLCUtils.isClientActived(URL,udid);
			if(isClientActiveObj == null){
				mMessage.what = MSG_NETWORK_EXCEPTION;
            	return mMessage;
			}
			try {
				if(isClientActiveObj.getInt("success") == 0){//客户端未注册
					mMessage.what = MSG_CLIENT_NOT_ACTIVED;
					return mMessage;
				}else {//客户端已注册
					//转换数据成ActiveInfo对象
					//获取服务的信息并存储管理
					JSONObject dataObj = isClientActiveObj.getJSONObject("data");
					// The server data is cached to the file initViews reads on the next start,
					// which is what enables the switch popup.
					FileHelper.writeSDJSONFile("/mnt/sdcard/FounderClass/data/server.info", dataObj.toString());
					if(dataObj.has("serverInfos")){
						JSONArray serverInfosArray = dataObj.getJSONArray("serverInfos");
						List<ServerInfo> infos = new ArrayList<ServerInfo>();
						for(int i=0;i<serverInfosArray.length();i++){
							JSONObject object = serverInfosArray.getJSONObject(i);
							ServerInfo info = new ServerInfo();
							info.transfrom(object);
							infos.add(info);
						}
						// The entry matching the typed address supplies the platform, storage,
						// message and library settings; if none matches, the preferences and
						// DPSApplication keep their previous values.
						ServerInfo info = getServer(infos, IPADDRESS);
						if(info != null){
							SharedPreferences.Editor editor=sp.edit();
			    			editor.putString("cloud_platform_ip_address", info.cloudServer);//部署平台ip
			    			editor.putString("cloud_storage_ip_address", info.cloudStorage);//存储服务ip和端口
			    			editor.putString("message_server_send_ip_address", info.sendServer);//消息服务发送ip
			    			editor.putString("message_server_receive_ip_address", info.receiveServer);//消息服务接收ip
			    			editor.putString("message_server_is_open", info.getMessage().getIs_open());//是否开启留言等功能
			    			editor.putString("message_server_url", info.getMessage().getUrl());//留言服务地址
			    			editor.putString("message_server_name", info.getMessage().getName());//留言服务名称
			    			editor.putString("library_server_is_open", info.getLibrary().getIs_open());//是否开启个人图书馆功能
			    			editor.putString("library_server_url", info.getLibrary().getUrl());//个人图书馆服务地址
			    			editor.putString("library_server_name", info.getLibrary().getName());//个人图书馆服务名称
			    			editor.commit();
			    			//更新数据源 
			    			DPSApplication.updateSetting(info.cloudServer, info.cloudStorage);
						}
					}
					// The activation record is stored before the user row, and the old
					// institutional user with the same cloud id and name is deleted first so the
					// insert replaces it.
					ActiveInfo activeInfo =  new ActiveInfo(dataObj);
					if(activeInfo != null){
						mSqLiteDatabase.insertValue(activeInfo);
						UserSQLiteDatabase userSQLiteDatabase = new UserSQLiteDatabase(SettingActivity.this);
						User user = getInstitutionalUser(activeInfo.getCloud_id(), activeInfo.getCloud_name());
						if(user == null){
							userSQLiteDatabase.close();
							mMessage.what = MSG_CLOUD_PLATFORM_IP_IS_WRONG;
							return mMessage;
						}
						userSQLiteDatabase.deleteInstitutionalUser(activeInfo.getCloud_id(), activeInfo.getCloud_name());
						userSQLiteDatabase.insert(user);//录入数据库
						userSQLiteDatabase.close();
					}
					//判断时间是否到期
					Message timeMessage = checkTime(activeInfo);
					switch (timeMessage.what) {
					case MSG_CHECK_TIME_CAN_USE_NO_TOAST:
						break;
					case MSG_CHECK_TIME_CAN_USE_AND_SHOW_TOAST:
						mMessage.obj = timeMessage.obj;
						break;
					case MSG_CHECK_TIME_NOT_USE:
						return timeMessage;
					}
				}
			} catch (Exception e) {
				LogTag.i(TAG,"判断设备是否注册过程中，解析JsonObject出错！");
				e.printStackTrace();
				mMessage.what = MSG_ALAYNISE_DATA_ERROR;
				return mMessage;
			}
			
			
			//判断设备是否注册
			JSONObject deviceActiveJsonObject = mLCUtils.judgeDeviceHasActived(IPADDRESS+"/api?method=isDeviceActive",udid);
			if(deviceActiveJsonObject == null){
				mMessage.what = MSG_NETWORK_EXCEPTION;
            	return mMessage;
			}
			try {
				// success 1 means this device is activated: its ids are saved and login follows.
				// Otherwise the client's stored validity decides between fetching the server list
				// for device activation and a can't-use-now dialog.
				if(deviceActiveJsonObject.getInt("success") == 1){ //设备已注册
					//保存信息，调整到登录界面
					saveDeviceActiveInfo(deviceActiveJsonObject);
					mMessage.what = MSG_DEVICE_ACTIVED;
					return mMessage;
				}else { //设备未注册
					if(mSqLiteDatabase.canUseClient()){ //客户端注册未过期
						serverlist = mLCUtils.getServerList(IPADDRESS+"/api?method=serverList");
						mMessage.what = MSG_CLIENT_ACTIVED_BUT_DEVICE_NOT_ACTIVED;
						return mMessage;
					}else{
						mMessage.what = MSG_CLIENT_ACTIVED_BUT_CANNOT_USE_NOW;
						return mMessage;
					}
				}
			} catch (Exception e) {
				LogTag.i(TAG,"判断设备是否注册过程中，解析JsonObject出错！");
				e.printStackTrace();
				mMessage.what = MSG_ALAYNISE_DATA_ERROR;
            	return mMessage;
			}
		}
		private ServerInfo getServer(List<ServerInfo> infos,String ip){
			ServerInfo info = null;
			int index = ip.indexOf("http://");
			String tmpip = ip;
			if(index >=0){
				tmpip = ip.substring(index+7, ip.length());
			}
			for(int i=0;i<infos.size();i++){
				if(infos.get(i).ip.contains(tmpip)){
					info = infos.get(i);
					break;
				}
			}
			return info;
		}
		@Override
		protected void onPostExecute(Message result) {//设置提示信息
			super.onPostExecute(result);
			dialog.dismiss();
			//申请的客户端已经失效
			if(result.what == MSG_CLIENT_ACTIVED_BUT_CANNOT_USE_NOW){
				showAlertDialog(result.what, mSqLiteDatabase.getCanUseTime());
			}else if(result.arg1 == MSG_CHECK_TIME_SHOULD_ATHORIZE && result.what != MSG_CHECK_TIME_NOT_USE){//续租期
				showAlertDialog(MSG_CHECK_TIME_SHOULD_ATHORIZE, result.obj.toString());
				
			}else if(result.obj != null && StringUtils.isEmpty(result.obj.toString()) == false){//显示错误
				showAlertDialog(result.what, result.obj.toString());
			}else {
				switch (result.what) {
				case MSG_WIFI_NOT_OPEN: //网络未打开
					showAlertDialog(MSG_WIFI_NOT_OPEN,"网络异常,请您打开wifi设置后再次尝试!");
					mImgSureOrComplete.setEnabled(true);
					break;
				case MSG_NETWORK_EXCEPTION: //网络异常
					showAlertDialog(MSG_NETWORK_EXCEPTION,"网络异常，请检查网络连接!");
					mImgSureOrComplete.setEnabled(true);
					break;
				case MSG_CLIENT_ACTIVED_BUT_DEVICE_NOT_ACTIVED: //客户端注册了但是设备上没有注册
					// With no server list the progress dialog is already gone and nothing else
					// happens.
					if(serverlist == null || serverlist.isEmpty()){
						return;
					}
					mImgSureOrComplete.setEnabled(false);
					Intent intent = new Intent(SettingActivity.this, ActiveDeviceActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("serverlist", serverlist);
                    intent.putExtras(b);
                    startActivity(intent);
                    finish();
					break;

				case MSG_DEVICE_ACTIVED: //客户端和设备都已经注册
					Intent it=new Intent(SettingActivity.this,LoginActivity.class);
					if (mExternalDpub != null){
						it.putExtra("ExternalDpub", mExternalDpub);
					}
		            startActivity(it);
		            finish();
					break;
				case MSG_CLIENT_NOT_ACTIVED:  //客户端未注册的状态，跳到注册界面
					Intent intentClient = new Intent(SettingActivity.this, ActiveClientActivity.class);
                    startActivity(intentClient);
                    finish();
					break;
				case MSG_ALAYNISE_DATA_ERROR:
					showAlertDialog(MSG_ALAYNISE_DATA_ERROR,"解析数据错误！");
					break;
					
				case MSG_NETWORK_NOT_USE: //非部署平台的ip
					// Shown with the network-exception type only so that OK does nothing beyond
					// closing.
					showAlertDialog(MSG_NETWORK_EXCEPTION,"无法连接到该网络地址，请确认输入的网络地址是否正确！");
					mImgSureOrComplete.setEnabled(true);
					break;
					
				case MSG_CLOUD_PLATFORM_IP_IS_WRONG: //部署平台ip出错
					showAlertDialog(MSG_CLOUD_PLATFORM_IP_IS_WRONG,"连接云平台出错，请检查ip地址是否正确或者重新连接！");
					break;
					
				case MSG_NETWORK_TIMEOUT:
					showAlertDialog(MSG_WIFI_NOT_OPEN, "网络连接超时!");
					mImgSureOrComplete.setEnabled(true);
					break;
					
				default:
					break;
				}
			}
		}
		/**
		 * Renew type "1" skips the date checks. Otherwise, past endDate but within endDateExtend
		 * gives a grace text with the whole days left, truncated, so 3.5 days reads 3. Past
		 * endDateExtend gives MSG_CHECK_TIME_NOT_USE, within 30 days of endDate gives a warning
		 * text, and any other date gives no text.
		 */
		private Message checkTime(ActiveInfo activeInfo){
			Message msgHandler = new Message();
			if("1".equals(activeInfo.getClientRenewType())){
				msgHandler.what = MSG_CHECK_TIME_CAN_USE_NO_TOAST;
			}else {
				long currentTime = System.currentTimeMillis();
				if(currentTime > activeInfo.getEndDate()){
					//已经过期
					String centpage="";
					if(currentTime <= activeInfo.getEndDateExtend()){
						//续租期
						int day=0;
						day= (int)((activeInfo.getEndDateExtend()-currentTime)/(1000*60*60*24));  
						centpage = "您的客户端授权证书已经到期了，您还可以额外使用" +day+"天";
						msgHandler.what = MSG_CHECK_TIME_CAN_USE_AND_SHOW_TOAST;	
						msgHandler.arg1=MSG_CHECK_TIME_SHOULD_ATHORIZE;
						
					}else{
						//不可用
						centpage="您的客户端授权证书已经超过了使用期限！";
						msgHandler.what = MSG_CHECK_TIME_NOT_USE;
						msgHandler.arg1 = MSG_CHECK_TIME_SHOULD_ATHORIZE;
					}
					
					msgHandler.obj=centpage;
					
				}else if(currentTime + 30L*24*60*60*1000 > activeInfo.getEndDate()){
					//还剩一个月就过期了，弹出提示，可以进入主界面
					msgHandler.what = MSG_CHECK_TIME_CAN_USE_AND_SHOW_TOAST;
					msgHandler.obj = "您的客户端授权证书已不足一个月就要到期了！";
				}else{
					//其他情况直接进入登录界面
					msgHandler.what = MSG_CHECK_TIME_CAN_USE_NO_TOAST;
				}	
			}
			return msgHandler;
		}
		/**
		 * 显示警告对话框
		 * @param type 对话框类型
		 * @param content 显示的内容
		 */
		private void showAlertDialog(int type,String content){
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
			String messageString;
			// The two licence types append a question asking whether to get the certificate again
			// and add a Cancel button; other types show the text alone.
			if(type == MSG_CHECK_TIME_NOT_USE || type == MSG_CHECK_TIME_SHOULD_ATHORIZE){
				messageString=content+"\n"+"是否需要再次获取授权证书？";
			}
			else{
				messageString=content;
			}
	        builder.setMessage(messageString);
	        builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// OK jumps by type: device activation with the server list, login with the
					// external extra, or client activation, which is also where both licence types
					// go. Other types only close the dialog.
					switch (type) {
					case MSG_CLIENT_ACTIVED_BUT_DEVICE_NOT_ACTIVED: //客户端注册了但是设备上没有注册
						if(serverlist == null || serverlist.isEmpty()){
							return;
						}
						mImgSureOrComplete.setEnabled(false);
						Intent intent = new Intent(SettingActivity.this, ActiveDeviceActivity.class);
	                    Bundle b = new Bundle();
	                    b.putSerializable("serverlist", serverlist);
	                    intent.putExtras(b);
	                    startActivity(intent);
	                    finish();
						break;

					case MSG_DEVICE_ACTIVED: //客户端和设备都已经注册
						Intent it=new Intent(SettingActivity.this,LoginActivity.class);
						if (mExternalDpub != null){
							it.putExtra("ExternalDpub", mExternalDpub);
						}
			            startActivity(it);
			            finish();
						break;
					case MSG_CLIENT_NOT_ACTIVED:  //客户端未注册的状态，跳到注册界面
						Intent clentIn = new Intent(SettingActivity.this, ActiveClientActivity.class);
	                    startActivity(clentIn);
	                    finish();
						break;
					case MSG_CHECK_TIME_NOT_USE:
						case MSG_CHECK_TIME_SHOULD_ATHORIZE:
							clentIn = new Intent(SettingActivity.this, ActiveClientActivity.class);
		                    startActivity(clentIn);
		                    finish();
							break;

					default:
						break;
					}
					mMessage = null;
				}
			});
	        if(type == MSG_CHECK_TIME_NOT_USE || type == MSG_CHECK_TIME_SHOULD_ATHORIZE){
				builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						// Cancel on a renew prompt still follows the path the task reached, read
						// from mMessage.what; cancel on an expired licence only closes the dialog.
						if(type == MSG_CHECK_TIME_SHOULD_ATHORIZE){
							Intent it;
							switch (mMessage.what) {
							case MSG_CLIENT_ACTIVED_BUT_DEVICE_NOT_ACTIVED: //客户端注册了但是设备上没有注册
								if(serverlist == null || serverlist.isEmpty()){
									return;
								}
								mImgSureOrComplete.setEnabled(false);
								Intent intent = new Intent(SettingActivity.this, ActiveDeviceActivity.class);
			                    Bundle b = new Bundle();
			                    b.putSerializable("serverlist", serverlist);
			                    intent.putExtras(b);
			                    startActivity(intent);
			                    finish();
								break;

							case MSG_DEVICE_ACTIVED: //客户端和设备都已经注册
								it=new Intent(SettingActivity.this,LoginActivity.class);
								if (mExternalDpub != null){
									it.putExtra("ExternalDpub", mExternalDpub);
								}
					            startActivity(it);
					            finish();
								break;
							case MSG_CLIENT_NOT_ACTIVED:  //客户端未注册的状态，跳到注册界面
								Intent clentIn = new Intent(SettingActivity.this, ActiveClientActivity.class);
			                    startActivity(clentIn);
			                    finish();
								break;

							default:
								break;
							}
						}
						mMessage = null;
					}
				});
			}
	        AlertDialog dialog = builder.create();       
	        dialog.show();
		}
	}
   
    /**
	 * 保存设备注册返回信息
	 * @param value
	 * @throws JSONException 
	 */
	private void saveDeviceActiveInfo(JSONObject value) throws JSONException{
		// Reads data.databus and data.device; a missing key throws to the caller, which reports a
		// data error. The display name joins both names, so "Center" and "Pad1" give
		// "Center-Pad1".
		JSONObject everyScheduleJson = value.getJSONObject("data");                    			
		JSONObject databusJson = everyScheduleJson.getJSONObject("databus");
		String landclass_server_id = databusJson.getString("id");
		String landclass_server_name = databusJson.getString("name");
		JSONObject deviceJson = everyScheduleJson.getJSONObject("device");
		String deviceid = deviceJson.getString("id");
		String devicename = deviceJson.getString("name");
		
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("deviceid", deviceid);
		editor.putString("landclass_server_id", landclass_server_id);
		editor.putString("landclass_server_name", landclass_server_name);
		editor.putString("deviceid_name", landclass_server_name+"-"+devicename);
		editor.commit();
	}
   
    /**
	 * 机构用户
	 * @param userID
	 * @param username
	 * @param obj
	 * @return
	 */
	public User getInstitutionalUser(String userID,String username,JSONObject obj){
		// Builds a user only when status is 1, taking the key from secretKey; any other status or
		// a JSON error yields null. Type and sex are always 1, and the true name repeats the user
		// name.
		User user=null;
		 try {
			 if(obj != null){
				 int status = obj.getInt("status");
				 if(status == 1){
					 user=new User();
					 user.setUserID(userID);
					 user.setName(username);
					 user.setType(1);
					 String generalKey=obj.getString("secretKey");
					 user.setGeneralKey(generalKey);
					 user.setSex(1);
					 user.setTrueName(username);
				 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		return user;
	}
	/**
	 * 取不带密钥的机构用户
	 * @param userID
	 * @param username
	 * @return
	 */
	public User getInstitutionalUser(String userID,String username){
		// Same user as the keyed overload but with an empty general key, and never null; the task
		// stores it as the institutional user.
		User user=null;
		user=new User();
		user.setUserID(userID);
		user.setName(username);
		user.setType(1);
		String generalKey="";
		user.setGeneralKey(generalKey);
		user.setSex(1);
		user.setTrueName(username);	
		return user;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to login once a server address is saved, forwarding the external extra, and
		// only closes the screen otherwise; the event still goes to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String ipAddress = sp.getString("serverIP","");
			if("".equals(ipAddress)){//还未设置服务器ip
				finish();
			}else{ 
				Intent it=new Intent(SettingActivity.this,LoginActivity.class);
				if (mExternalDpub != null){
					it.putExtra("ExternalDpub", mExternalDpub);
				}
	            startActivity(it);
				finish();
             }
		}
		return super.onKeyDown(keyCode, event);
	}
}
