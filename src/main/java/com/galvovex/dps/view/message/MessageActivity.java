/*
 * Shows a server's message pages inside an embedded HTML5 web view on a full-screen activity.
 * initData reads the server address and login from the "data" preferences and checks the stored
 * active info's version. A null or empty version selects the discipline mode: a discipline list is
 * loaded from the local database, a sliding drawer lists it, and each pick loads that discipline's
 * page. Otherwise a single message index page is loaded. Both paths build a login URL that
 * redirects to the message page and mark messages read. onActivityResult returns a picked or
 * photographed file to the web view's pending upload callback.
 */
package com.galvovex.dps.view.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.base.home.testandhomework.DisciplineAdapter;
import com.galvovex.dps.base.home.testandhomework.MultiDirectionSlidingDrawer;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.UriUtils;
import com.galvovex.dps.view.html5.OnlineHTML5WebView;
import com.galvovex.dps.view.notification.NotificationView;

import java.io.File;
import java.util.ArrayList;

public class MessageActivity extends AbsActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton mRefreshBtn;

	private Button mReturn;

	private OnlineHTML5WebView mWebView;

	/**
	 * 抽屉控件
	 */
	private MultiDirectionSlidingDrawer mSlidingDrawer;

	private ListView mDisciplineListview;

	private DisciplineAdapter mDisciplineAdapter;

	private FrameLayout mMianLayout;

	private ArrayList<Discipline> diciplines;

	private TextView mTextContent;

	public static final int TYPE_NONE = 500;
	/**
	 * Evaluates to 505 (500 + 5).
	 */
	public static final int TYPE_MESSAGE = TYPE_NONE + 5;

	private String serverIP;
	private String username;
	private String password;

	private SharedPreferences sp;

	/**
	 * Decides the layout for the activity's whole life, since it is set once in initData and read
	 * by initView and onItemClick.
	 */
	private boolean isOld = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_test_homework);
		// initData must run before initView, which reads sp, isOld and diciplines.
		initData();
		initView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mWebView != null) {
			mWebView.switchHorizontalVertical();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 is handled, and only while the web view holds a pending upload
		// callback.
		if (requestCode == 1 && mWebView.getmUploadMessage() != null) {
			//从储存卡选择
			Uri result = null;
			if (intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			}
			
			//拍照
			if (result == null && intent == null && resultCode == RESULT_OK) {

				String mCameraFilePath = mWebView.getmCameraFilePath();

				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);

					// 更新相册
					Intent intentCLG = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
					sendBroadcast(intentCLG);
				}
				// The stored path is cleared so a later result cannot reuse it.
				mWebView.setmCameraFilePath("");

			} else if (mWebView.getmUploadMessage() != null && result != null && result.toString().contains("content://media/external")) {
				String realPath = UriUtils.getRealPathFromURI(this, result);
				File file = new File(realPath);
				if (!file.exists()) {
					MyAlertMessage.showToast("SD卡上没有该图片", this);
					result = null;
				}
			}

			// The callback is called in every handled case, with null on cancel, so the page's
			// upload request is answered, then dropped so it cannot be answered twice.
			mWebView.getmUploadMessage().onReceiveValue(result);
			mWebView.setmUploadMessage(null);
		}
	}

	private void initData() {
		sp = getSharedPreferences("data", MODE_PRIVATE);
		serverIP = sp.getString("serverIP", "");
		username = sp.getString("user_name", "");
		password = sp.getString("user_password", "");

		ClientActiveSQLiteDatabase activeSQLiteDatabase = new ClientActiveSQLiteDatabase(
				this);
		ActiveInfo activeInfo = activeSQLiteDatabase.getActiveInfo();
		activeSQLiteDatabase.close();

		if (activeInfo.getVersion() != null) {
			// For example "" gives true and "1.0" gives false; a null version also gives true.
			isOld = activeInfo.getVersion().equals("") ? true : false;
		} else {
			isOld = true;
		}

		if (isOld) {
			DisciplineSQLiteData displineData = new DisciplineSQLiteData(
					getApplicationContext());
			// diciplines is only filled in discipline mode and stays null otherwise, where no code
			// reads it.
			diciplines = displineData.getDisciplineList();
			displineData.close();
		}
	}

	private void initView() {
		mReturn = (Button) findViewById(R.id.ibRetrun);
		mReturn.setOnClickListener(this);

		mRefreshBtn = (ImageButton) findViewById(R.id.refesh_button);
		mRefreshBtn.setOnClickListener(this);

		mTextContent = (TextView) findViewById(R.id.tvViewName);

		// Falls back to "消息" when the key was never saved.
		String mTextContentString = sp.getString("message_server_name", "消息");
		if (mTextContentString != null) {
			mTextContent.setText(mTextContentString);
		}

		if (isOld) {
			mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.homework_test_sliding_drawer);
			mSlidingDrawer.setVisibility(View.VISIBLE);
			// The drawer starts open so the discipline list is visible at once.
			mSlidingDrawer.open();
			mDisciplineListview = (ListView) findViewById(R.id.test_homework_discipline_list);
			mDisciplineListview.setOnItemClickListener(this);
			mDisciplineAdapter = new DisciplineAdapter(this, diciplines);
			mDisciplineListview.setAdapter(mDisciplineAdapter);
		}

		mMianLayout = (FrameLayout) findViewById(R.id.display_area);
		mWebView = new OnlineHTML5WebView(this);
		mMianLayout.addView(mWebView.getLayout());

		if (isOld) {
			// The first page comes from the adapter's selected position; if no item is there,
			// nothing is loaded until the user picks one.
			Discipline d = (Discipline) mDisciplineAdapter.getItem(mDisciplineAdapter.getSelectedPosition());
			if (d != null) {
				loadWebView(d.getName());
			}
			// Raised after the web view was added, so the drawer is drawn above views added to its
			// parent before it.
			mSlidingDrawer.bringToFront();
		} else {
			loadWebView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibRetrun:
			finish();
			break;
		case R.id.refesh_button:
			mWebView.reload();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMessageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mWebView != null) {
			mWebView.stopLoading();
			// Loading is stopped before the web view is destroyed.
			mWebView.destroy();
		}
	}

	/**
	 * 监听物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves the web view's custom full-screen view; only otherwise does the key
		// get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView()) {
			mWebView.hideCustomView();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void loadWebView() {
		StringBuilder url = new StringBuilder();
		url.append(serverIP);
		url.append("/admin/auth/login?name=");
		url.append(Uri.encode(username));
		url.append("&password=");
		url.append(Uri.encode(password));
		url.append("&rediurl=");
		url.append(serverIP);
		url.append("/admin/information/clientindex/fromouter/1");
		// Messages are marked read as soon as the page is requested.
		NotificationView.setMessageRead();

		if (url != null) {
			mWebView.loadUrl(url.toString());
		} else {
			mWebView.loadUrl("file:///android_asset/404.html");
		}
	}

	/**
	 * Same login URL, but the redirect ends in /dname/ followed by the encoded discipline name.
	 */
	private void loadWebView(String path) {
		StringBuilder url = new StringBuilder();
		url.append(serverIP);
		url.append("/admin/auth/login?name=");
		url.append(Uri.encode(username));
		url.append("&password=");
		url.append(Uri.encode(password));
		url.append("&rediurl=");
		url.append(serverIP);
		url.append("/admin/information/clientindex/dname/");
		url.append(Uri.encode(path));
		NotificationView.setMessageRead();
		mWebView.loadUrl(url.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isOld) {
			// The selection is stored and the list invalidated so the highlight moves before the
			// new page loads.
			mDisciplineAdapter.setSelectedPosition(position);
			mDisciplineAdapter.notifyDataSetInvalidated();
			Discipline d = (Discipline) mDisciplineAdapter.getItem(position);
			loadWebView(d.getName());
		}
	}

}
