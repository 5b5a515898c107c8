/*
 * The home screen of a classroom app: it reads the user id, server address and current class from
 * the "data" preferences and shows the user name, class, date and a title image. Taps on the tiles
 * and the teacher toolbar go to other activities or to BroadcastOrders commands. The user icon is
 * downloaded, or read from a per-user PNG at USERICON_LOCAL_PATH. A new icon is picked through
 * SelectPictureDialog, previewed from onActivityResult, then saved, shown and uploaded by
 * mUserIconCListener. onCreate sets mSp and USERICON_LOCAL_PATH before initViews and the icon
 * load, because both read them; teacher controls are wired in onResume.
 */
package com.galvovex.dps.base.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.base.home.SelectClassDialog.onSwitchClassListener;
import com.galvovex.dps.base.home.book.ShelfActivity;
import com.galvovex.dps.base.home.testandhomework.TestAndHomeworkActivity;
import com.galvovex.dps.base.home.timetable.TimetableActivity;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastOrders;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.db.entity.TimetableItem;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.DisplayUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.monitor.Monitorctivity;
import com.galvovex.dps.view.controlpanel.monitor.forscreen.ForScreenActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@SuppressLint("ShowToast")
public class HomeActivity extends AbsActivity {
	private static final String TAG = "HomeActivity";
	/**
	 * Corner radius given to BitmapUtils.toRoundCorner for the user icon; it is public, so other
	 * classes can round icons the same way.
	 */
	public static final int RADIAN = 5;
	/**
	 * scaleUserIcon forces every icon to 109 by 109 without keeping the aspect ratio, so
	 * non-square pictures are stretched.
	 */
	private static final int USER_ICON_WIDTH = 109;
	private static final int USER_ICON_HEIGHT = 109;

	/**
	 * Despite its name, this is an ImageView: initViews puts the rendered title bitmap in it, and
	 * changeLayout sets its left margin.
	 */
	private ImageView mTxtClassName = null;
	private TextView mTxtUserName = null;
	private ImageView mImgUserPicture = null;
	private ImageView mImgLogout = null;
	/**
	 * Shows the current class name; for teachers a click also opens the class picker.
	 */
	private TextView mTxtSwitchClass = null;
	private View mUserLayout;

	private TextView mTxtDate = null;
	private ImageView mImgHomewordk;
	private ImageView mImgTest;
	private ImageView mImgTextBook;
	private ImageView mImgTimeTable;
	private ImageView mQuestionBank;
	private View mBottomBarLayout;

	private ImageView mImgUnMute;
	private ImageView mImgMute;
	private ImageView mImgBlackScrren;
	private ImageView mImgUnBlackScreen;
	private ImageView mImgMonitor;
	private ImageView mImgUnLock;
	private ImageView mImgForScreen;
	private ImageView mImgCancelForScreen;
	private ImageView mImgScreenBroadcast;
	private ImageView mImgCancelScreenBroadcast;
	
	private ImageView mImgVersionLog;
	
	private AboutUsDialog mAboutUsDialog;
	
	/**
	 * onActivityResult handles only these two request codes, and saveUserIcon uses them to choose
	 * how the picture is read.
	 */
	private final int REQUEST_CAPTURE = 0;
	private final int REQUEST_LOCAL = 1;
	/**
	 * Static, and rebuilt in every onCreate from the current user id; the icon listener, the
	 * download task and the upload all read and write this file.
	 */
	public static String USERICON_LOCAL_PATH;

	private LogoutDialog mLogoutDialog;
	private String mUserID = null;
	private SharedPreferences mSp = null;

	/**
	 * Obtained from LoadDataTask.getInstance in onStart and cancelled in onDestroy.
	 */
	private LoadDataTask loadDataTask = null;
	private CohortSQLiteData mCohortSQLiteData = null;
	/**
	 * Created once and then reused, so the switch listener it holds is the one built on the first
	 * call.
	 */
	private SelectClassDialog mSelectClassDailog;

	private HttpRequestAPI mHttpRequest;
	private String mServerIP;
	
	/**
	 * Taken from the launching intent's "ExternalDpub" extra; the first textbook tap forwards it
	 * to ShelfActivity and then clears it.
	 */
	private String mExternalDpub;

	private OnChengeUserIconListener mUserIconCListener;
	
	/**
	 * Created lazily when the icon is tapped; onActivityResult puts the chosen picture into it as
	 * a preview.
	 */
	private SelectPictureDialog mSelectPicDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_page);
		mSp = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		// When no id is stored, "unKnowUserID" is used, and it also becomes the icon file name
		// below.
		mUserID = mSp.getString("user_id", "unKnowUserID");
		mServerIP = mSp.getString("serverIP", "");
		// Each user id gets its own PNG in this folder, so switching users does not reuse another
		// user's icon.
		USERICON_LOCAL_PATH = "/mnt/sdcard/FounderClass/UserInfos/Icon/"
				+ mUserID + ".png";
		mHttpRequest = new HttpRequestAPI();
		if (getIntent() != null){
			mExternalDpub = getIntent().getStringExtra("ExternalDpub");
		}
		mCohortSQLiteData = new CohortSQLiteData(this);
		// initViews must run before onLoadUserIcon, because the icon is drawn into
		// mImgUserPicture, which initViews looks up.
		initViews();
		onLoadUserIcon();
	}

	private void initViews() {
		mTxtClassName = (ImageView) findViewById(R.id.txt_class_name);
		mTxtUserName = (TextView) findViewById(R.id.txt_username);
		mImgUserPicture = (ImageView) findViewById(R.id.img_user_picture);
		mImgLogout = (ImageView) findViewById(R.id.img_user_logout);
		mTxtSwitchClass = (TextView) findViewById(R.id.txt_switch_class);
		mUserLayout = findViewById(R.id.home_user_layout);

		// Runs after mTxtSwitchClass is found, and needs mCohortSQLiteData, which onCreate creates
		// first.
		loadClassInfo();
		mTxtDate = (TextView) findViewById(R.id.txt_date);
		mImgHomewordk = (ImageView) findViewById(R.id.img_myhomework);
		mImgTest = (ImageView) findViewById(R.id.img_mytest);
		mImgTextBook = (ImageView) findViewById(R.id.img_mytextbook);
		mImgTimeTable = (ImageView) findViewById(R.id.img_mytimetable);
		mBottomBarLayout = findViewById(R.id.home_bottom_bar_layout);
		mQuestionBank = (ImageView) findViewById(R.id.img_mylibrary);
		// The question-bank tile is hidden unless the "library_server_is_open" preference is "1";
		// INVISIBLE keeps its space in the layout.
		if (!getIsOpen()){
			mQuestionBank.setVisibility(Button.INVISIBLE);
		}
		
		mImgVersionLog = (ImageView)findViewById(R.id.img_home_version_log);
		mImgVersionLog.setOnClickListener(viewClickListener);
		
		mImgHomewordk.setOnClickListener(viewClickListener);
		mImgLogout.setOnClickListener(viewClickListener);
		mImgTest.setOnClickListener(viewClickListener);
		mImgTextBook.setOnClickListener(viewClickListener);
		mImgTimeTable.setOnClickListener(viewClickListener);
		mQuestionBank.setOnClickListener(viewClickListener);
		mImgUserPicture.setOnClickListener(viewClickListener);

		// The database is opened only to read the name and is closed right away.
		UserSQLiteDatabase user = new UserSQLiteDatabase(HomeActivity.this);
		String username = user.getUserNameById(mUserID);
		user.close();
		mTxtUserName.setText(username);
		mTxtDate.setText(Formater.getCurrentTime());
		
		// Needs mBottomBarLayout, mTxtClassName and mUserLayout, so it must come after they are
		// found.
		changeLayout(getResources().getConfiguration());

		// The title suffix is the text after the last '-' of "deviceid_name". For example,
		// "room-12" gives "(12)" after the server name. If there is no dash, a plain title is
		// drawn; if the dash is the last character, the suffix is empty and no title image is set.
		String str = mSp.getString("deviceid_name", "示例教学平台");
		int index = str.lastIndexOf("-");
		if (index > -1) {
			String str2 = str.substring(index + 1);
			if (str2 != null && !str2.equals("")) {
				mTxtClassName
						.setImageBitmap(BitmapUtils.createReflectedImage(BitmapUtils.createTxtImage("晨星教学平台  " + mSp.getString("landclass_server_name", "示例教学平台")
								+ "(" + str2 + ")",DisplayUtils.sp2px(this, 32), Color.parseColor("#FF00556A"))));
			}
		} else {
			mTxtClassName.setImageBitmap(BitmapUtils.createReflectedImage(BitmapUtils.createTxtImage("晨星教学平台",DisplayUtils.sp2px(this, 32), Color.parseColor("#FF00556A"))));
		}
		
		// Called with the picture confirmed in SelectPictureDialog. It replaces the local PNG,
		// shows a rounded copy and uploads the file in the background.
		mUserIconCListener = new OnChengeUserIconListener() {
			
			@Override
			public void userIconChanged(Bitmap bitmap) {
				File file = new File(USERICON_LOCAL_PATH);
				// The old file is removed first, so the file on disk is always the newest picture.
				if (file.exists()) {
					file.delete();
				}
				// The file is written before rounding, so it holds the square, unrounded picture;
				// rounding is applied again whenever it is loaded.
				FileUtils.saveMyBitmap(USERICON_LOCAL_PATH, bitmap,CompressFormat.PNG);
				bitmap = BitmapUtils.toRoundCorner(bitmap, RADIAN);
				mImgUserPicture.setImageBitmap(bitmap);
				
				// The upload runs on a plain background thread so the network call stays off the
				// UI thread; its result is ignored.
				new Thread() {
					@Override
					public void run() {
						uploadUserIcon();
					}
				}.start();

			}
		};
	}

	/**
	 * 加载班级信息
	 */
	private void loadClassInfo() {
		// With no stored class id, the lookup uses "" and a null cohort leads to the else branch,
		// which only clears the label's drawables.
		String classID = mSp.getString("class_id", "");
		Cohort cohort = mCohortSQLiteData.getCohortByID(classID);
		if (cohort != null) {
			// The label is built as grade + "(" + class name + ")班", for example grade "三年级" and
			// class "2" give "三年级(2)班".
			String className = cohort.getGrade() + "(" + cohort.getClassName()
					+ ")班";
			// Students see the name with no drawables and no click action; only teachers get the
			// switch listener, and other user types get neither text nor listener.
			if (DPSApplication.mUserType.equals("student")) {
				mTxtSwitchClass.setText(className);
				mTxtSwitchClass.setCompoundDrawables(null, null, null, null);
			} else if (DPSApplication.mUserType.equals("teacher")) {
				mTxtSwitchClass.setText(className);
				mTxtSwitchClass.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The id is read again at click time, because onSwitchClass may have
						// stored a new one since this listener was set.
						String classID = mSp.getString("class_id", "");
						showSelectClassDialog(classID);
					}
				});
			}
		} else {
			mTxtSwitchClass.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * 显示选择班级Dialog
	 */
	private void showSelectClassDialog(String currentCohortID) {
		if (mSelectClassDailog == null) {
			// After a class is picked, onSwitchClass stores its id, updates the label and stops
			// any full-screen broadcast. It then sends TEACHER_CANCEL_ALL_STATE to
			// BroadcastService and restarts that service with NONE.
			mSelectClassDailog = new SelectClassDialog(this, mUserID,new onSwitchClassListener() {
						@Override
						public void onSwitchClass(String cohortID, String name) {
							Editor editor = mSp.edit();
							editor.putString("class_id", cohortID);
							editor.commit();

							mTxtSwitchClass.setText(name);
							
							// The shared flag is cleared before cancelScreenBroadcast, so other
							// code reading it sees the broadcast as already off.
							if (Client.getTeacherScreenBroadcastState()) {
								Client.setTeacherScreenBroadcastState(false);
								cancelScreenBroadcast();
							}
							// 发广播 ,取消所有状态,默认先不选中任何功能。
					        Intent sendService = new Intent(HomeActivity.this, BroadcastService.class);
					        // The command travels as its enum ordinal under the
					        // "broadcast_service" extra.
					        sendService.putExtra("broadcast_service",BroadcastCommand.TEACHER_CANCEL_ALL_STATE.ordinal());
					        HomeActivity.this.startService(sendService);

					        // 重新后台监听连接器
					        Intent stopService = new Intent(HomeActivity.this, BroadcastService.class);
					        // Stopping and then starting the same service restarts it for the
					        // newly selected class.
					        HomeActivity.this.stopService(stopService);					        
							Intent startService = new Intent(HomeActivity.this, BroadcastService.class);
							startService.putExtra("broadcast_service",BroadcastCommand.NONE.ordinal());
							HomeActivity.this.startService(startService); 
						}

						@Override
						public void onNoClassListener() {
						}
					});
		}
		mSelectClassDailog.show(currentCohortID);
	}

    /**
     * Called on every onResume, so listeners are attached again each time; for non-teachers these
     * buttons keep whatever visibility the layout gives them.
     */
    private void initBottomToolBarView() {
        // 老师和学生显示的按钮不一样。
        if (DPSApplication.mUserType.equals("teacher")) {
            mImgUnMute = (ImageView) findViewById(R.id.img_home_un_mute);
            mImgMute = (ImageView) findViewById(R.id.img_home_mute);
            mImgBlackScrren = (ImageView) findViewById(R.id.img_home_black_screen);
            mImgUnBlackScreen = (ImageView) findViewById(R.id.img_home_un_black_screen);
            mImgMonitor = (ImageView) findViewById(R.id.img_home_monitor);
            mImgUnLock = (ImageView) findViewById(R.id.img_home_un_lock);
            mImgForScreen = (ImageView) findViewById(R.id.img_home_forscreen);
            mImgCancelForScreen = (ImageView) findViewById(R.id.img_home_cancel_forscreen);
            mImgScreenBroadcast = (ImageView) findViewById(R.id.img_home_screen_broadcast);
            mImgCancelScreenBroadcast = (ImageView) findViewById(R.id.img_home_cancel_screen_broadcast);

            // All ten teacher buttons are made visible together, both the on and off form of each
            // control.
            mImgBlackScrren.setVisibility(View.VISIBLE);
            mImgUnBlackScreen.setVisibility(View.VISIBLE);
            mImgUnMute.setVisibility(View.VISIBLE);
            mImgMute.setVisibility(View.VISIBLE);
            mImgMonitor.setVisibility(View.VISIBLE);
            mImgUnLock.setVisibility(View.VISIBLE);
            mImgForScreen.setVisibility(View.VISIBLE);
            mImgCancelForScreen.setVisibility(View.VISIBLE);
            mImgScreenBroadcast.setVisibility(View.VISIBLE);
            mImgCancelScreenBroadcast.setVisibility(View.VISIBLE);
            
            mImgUnMute.setOnClickListener(viewClickListener);
            mImgMute.setOnClickListener(viewClickListener);
            mImgBlackScrren.setOnClickListener(viewClickListener);
            mImgUnBlackScreen.setOnClickListener(viewClickListener);
            mImgMonitor.setOnClickListener(viewClickListener);
            mImgUnLock.setOnClickListener(viewClickListener);
            mImgForScreen.setOnClickListener(viewClickListener);
            mImgCancelForScreen.setOnClickListener(viewClickListener);
            mImgScreenBroadcast.setOnClickListener(viewClickListener);
            mImgCancelScreenBroadcast.setOnClickListener(viewClickListener);
        }
    }

	// 加载用户头像：有头像地址时异步下载，否则从SD卡加载
	private void onLoadUserIcon() {
		UserSQLiteDatabase userDatabase = new UserSQLiteDatabase(HomeActivity.this);
		User user = userDatabase.getUserByUserId(mUserID);
		userDatabase.close();
		// A non-empty URL starts an asynchronous download that falls back to the local file and
		// then to a default picture; an empty one reads only the local file or the default.
		String iconURL = user.getIconUrl();
		if (!StringUtils.isEmpty(iconURL)) {
			DownloadUserIconAsyncTask task = new DownloadUserIconAsyncTask();
			task.execute(iconURL);
		} else {
			doLoadUserIconInView(mImgUserPicture);
		}
	}

	private void doLoadUserIconInView(ImageView v) {

		File file = new File(USERICON_LOCAL_PATH);
		if (file.exists()) {
			// If the file exists but cannot be decoded, bt is null and the view keeps its current
			// image.
			Bitmap bt = BitmapFactory.decodeFile(USERICON_LOCAL_PATH);
			if (bt != null) {
				Bitmap roundBitmap = BitmapUtils.toRoundCorner(scaleUserIcon(bt),RADIAN);
				v.setImageBitmap(roundBitmap);
			}
		} else {
			Bitmap bt = BitmapFactory.decodeResource(this.getResources(),R.drawable.home_photo_default);
			bt = scaleUserIcon(bt);
			// The default picture is rounded with half its width, 109 / 2 = 54 in integer math,
			// which makes it nearly a circle; saved icons use the small RADIAN corner.
			Bitmap roundBitmap = BitmapUtils.toRoundCorner(bt, bt.getWidth()/2);
			v.setImageBitmap(roundBitmap);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag defaults to true, so the first start after install loads data.
		boolean isFirstLoadData = mSp.getBoolean("first_load_data", true);
		// 第一次进入加载数据
		if (isFirstLoadData) {
			loadDataTask = LoadDataTask.getInstance(this);
			// An AsyncTask can be executed only once, so the shared instance runs only when it is
			// neither running nor finished.
			if (!loadDataTask.isRuning
					&& loadDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadDataTask.execute();
			}
			
			Editor editor = mSp.edit();
			// Removed on each start while the first-load flag is still true.
			editor.remove("hidemenus_sequence");
			editor.commit();
		}
		LogTag.i(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		initBottomToolBarView();
		
		SharedPreferences sp = getSharedPreferences("data",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// "bookID" is reset to "" each time this screen comes back to the front.
		editor.putString("bookID","");
		editor.commit();
		
		mTxtDate.setText(Formater.getCurrentTime());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadDataTask != null) {
			// Cancelling with true lets the running task be interrupted; the reference is then
			// dropped.
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
	}
	
	/**
	 * 按钮点击事件监听器
	 */
	OnClickListener viewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener is shared by every tile and toolbar button and dispatches on the view
			// id.
			switch (v.getId()) {
            // 我的课表
            case R.id.img_mytimetable:
                Intent intent = new Intent(HomeActivity.this,TimetableActivity.class);
                HomeActivity.this.startActivity(intent);
                break;
            // 我的、教辅
            case R.id.img_mytextbook:
                Intent bookIntent = new Intent(HomeActivity.this,ShelfActivity.class);
                if (mExternalDpub != null){
                	Uri uri = Uri.parse(mExternalDpub);
					bookIntent.setAction(Intent.ACTION_VIEW);
					bookIntent.setData(uri);
					bookIntent.putExtra("ExternalDpub", mExternalDpub);
                }
                HomeActivity.this.startActivity(bookIntent);
                mExternalDpub = null;
                break;
            // 我的考试、考期
            case R.id.img_mytest:
                Intent testIntent = new Intent(HomeActivity.this,TestAndHomeworkActivity.class);
                // Test, homework and question bank all open TestAndHomeworkActivity and differ
                // only in the "type" extra.
                testIntent.putExtra("type",TestAndHomeworkActivity.TYPE_TEST);
                HomeActivity.this.startActivity(testIntent);
                break;
            // 我的作业
            case R.id.img_myhomework:
                Intent homeworkIntent = new Intent(HomeActivity.this,TestAndHomeworkActivity.class);
                homeworkIntent.putExtra("type",TestAndHomeworkActivity.TYPE_HOMEWORK);
                HomeActivity.this.startActivity(homeworkIntent);
                break;

            case R.id.img_mylibrary:
                Intent i = new Intent(HomeActivity.this,TestAndHomeworkActivity.class);
                i.putExtra("type",TestAndHomeworkActivity.TYPE_QUESTIONBANK);
                HomeActivity.this.startActivity(i);
                break;
            // 用户头像
            case R.id.img_user_picture:
                showSelectUserPictureDialog();
                break;
            // 退出
            case R.id.img_user_logout:
            	// The screen broadcast is paused before the logout dialog is shown.
            	pauseScreenBroadcast();
                showLogoutDialog(getString(R.string.logout_user));
                break;
            // 全屏广播
            case R.id.img_home_screen_broadcast:
                // The shared flag is set before the broadcast starts; the cancel case clears it
                // the same way, and the cast-screen case reads it.
                Client.setTeacherScreenBroadcastState(true);
                startScreenBroadcast();
                notifyGeneralButtonStateChanged(v.getId());
                break;
            // 取消全屏广播
            case R.id.img_home_cancel_screen_broadcast:
                Client.setTeacherScreenBroadcastState(false);
                cancelScreenBroadcast();
                notifyGeneralButtonStateChanged(v.getId());
                break;

            case R.id.img_home_forscreen:
                // Casting is refused while a full-screen broadcast is active: a toast is shown and
                // no command is sent.
                if (Client.getTeacherScreenBroadcastState()){
                    Toast.makeText(HomeActivity.this,R.string.screen_broadcast_state,Toast.LENGTH_LONG).show();
                    break;
                }
                // The command is sent first, and then ForScreenActivity opens.
                sendBroadcast(v.getId());
                Intent it = new Intent(HomeActivity.this,ForScreenActivity.class);
                HomeActivity.this.startActivity(it);
                break;
            //取消投屏广播
            case R.id.img_home_cancel_forscreen:
                sendBroadcast(v.getId());
                notifyGeneralButtonStateChanged(v.getId());
                break;
            // 解除静音
            case R.id.img_home_un_mute:
                // For the mute, black-screen and unlock buttons, the view id itself is handed to
                // BroadcastOrders as the command, and the button state is then refreshed with the
                // same id.
                sendBroadcast(v.getId());
                notifyGeneralButtonStateChanged(v.getId());
                break;
            // 静音
            case R.id.img_home_mute:
                sendBroadcast(v.getId());
                notifyGeneralButtonStateChanged(v.getId());
                break;
            // 锁定屏幕
            case R.id.img_home_black_screen:
                sendBroadcast(v.getId());
                notifyGeneralButtonStateChanged(v.getId());
                break;
            // 解除屏幕锁定
            case R.id.img_home_un_black_screen:
                sendBroadcast(v.getId());
                notifyGeneralButtonStateChanged(v.getId());
                break;
            // 解锁学生屏幕
            case R.id.img_home_un_lock:
                sendBroadcast(v.getId());
                notifyGeneralButtonStateChanged(v.getId());
                break;

            case R.id.img_home_monitor:
                Intent monitorIt = new Intent(HomeActivity.this,Monitorctivity.class);
                HomeActivity.this.startActivity(monitorIt);
                break;
                
            // 版本日志
            case R.id.img_home_version_log:
            	showAboutUsDialog();
            	break;
		}
	}

    /**
     * 发送广播
     */
    private void sendBroadcast(int id){
        // A new BroadcastOrders is created for each command.
        BroadcastOrders broadcastOrders = new BroadcastOrders();
        broadcastOrders.sendBroadcast(HomeActivity.this, id);
    }
};
	
	private void showLogoutDialog(String message){
		// One dialog is reused; only the message changes, so both the logout button and the back
		// key use it.
		if (mLogoutDialog == null){
			mLogoutDialog = new LogoutDialog(this);
		}
		mLogoutDialog.show(message);
	}
	
	protected void showAboutUsDialog(){
		if (mAboutUsDialog == null){
			mAboutUsDialog = new AboutUsDialog(this);
		}
		mAboutUsDialog.show();
	}

	public void showToast(String alertVlaue) {
		Toast.makeText(this, alertVlaue, Toast.LENGTH_LONG).show();
	}

	/**
	 * 向服务器请求课表信息
	 * 
	 * @return 课表信息的list
	 */
	public List<TimetableItem> requestTimetableDataFromServer() {
		// The same instant is passed in milliseconds and, as the "search_date" parameter, in whole
		// seconds; for example, 12345678 ms becomes "12345".
		long mTimeSelected = System.currentTimeMillis();
		String timeSelected = mTimeSelected / 1000 + "";
		List<TimetableItem> timetableList = null;
		// Returns null when the network check fails; otherwise the list comes directly from
		// getTimetableMessage on the calling thread.
		if (HttpUtils.checkNetwork(mServerIP)) {
			Map<String, String> paramsList = new HashMap<String, String>();
			paramsList.put("user_id", mUserID);
			paramsList.put("search_date", timeSelected);
			timetableList = mHttpRequest.getTimetableMessage(this,
					mTimeSelected, mServerIP + "/api?method=getTimeTable",
					paramsList);
		}
        return timetableList;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of leaving. super is not called, and false is
		// returned for every key, so the default key handling is skipped here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showLogoutDialog("确定要退出？");
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored. Both request codes share one path, and the picture only
		// goes to the dialog as a preview; no file is written here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAPTURE:
			case REQUEST_LOCAL:
				Bitmap bt = saveUserIcon(requestCode, data);
				if (bt != null) {
					bt = BitmapUtils.toRoundCorner(bt, RADIAN);
					if (mSelectPicDialog != null){
						mSelectPicDialog.setPicView(bt);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据请求类型获取拍照或本地选择的图片，并缩放为头像尺寸
	 */
	@SuppressWarnings("unused")
	private Bitmap saveUserIcon(int requestCode, Intent data) {
		// Despite its name, this method writes nothing. It returns the picked picture scaled to
		// icon size, or null if no picture is available.
		if (data == null) {
			return null;
		}
		// 图片路径
		String picturePath = null;
		Bitmap photoCache = null;
		switch (requestCode) {
		case REQUEST_LOCAL:
			Uri selectedImage = data.getData();
			String[] filePathColumn = { Media.DATA };
			// The local picture's file path is read from the MediaStore DATA column of the chosen
			// URI; an empty cursor, a missing file or any exception gives null, and the finally
			// block still closes the cursor.
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					try {
						File file = new File(picturePath);
						if (file.exists()) {
							photoCache = BitmapFactory.decodeFile(picturePath);
						} else {
							return null;
						}
					} catch (Exception e) {
						Toast.makeText(this, "获取本地图片出错！", Toast.LENGTH_LONG).show();
						return null;
					}
				}else{
					return null;
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (cursor!=null){
					cursor.close();
				}
			}
			break;
		case REQUEST_CAPTURE:
			// The camera result is first read from the path of the returned URI; if that gives no
			// bitmap, the "data" extra is used instead, and missing extras show a toast and return
			// null.
			Uri uri = data.getData();
			if (uri != null) {
				picturePath = uri.getPath();
				photoCache = BitmapFactory.decodeFile(picturePath);
			}

			if (photoCache == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					photoCache = (Bitmap) bundle.get("data");
				}else{
					Toast.makeText(this, "拍照失败",Toast.LENGTH_LONG).show();
					return null;
				}
			}
			break;
		}

		// Covers a decode that returned null, so scaleUserIcon is never given null.
		if (photoCache == null) {
			return null;
		}
		return scaleUserIcon(photoCache);
	}

	private Bitmap scaleUserIcon(Bitmap bt) {
		// The false filter flag means no smoothing when resizing.
		return Bitmap.createScaledBitmap(bt, USER_ICON_WIDTH, USER_ICON_HEIGHT,
				false);
	}

	private void showSelectUserPictureDialog() {
		if (mSelectPicDialog == null){
			mSelectPicDialog = new SelectPictureDialog(HomeActivity.this);
		}
		// Expects the view to hold a BitmapDrawable; the dialog opens with the current icon and
		// the change listener.
		Bitmap bitmap = ((BitmapDrawable)mImgUserPicture.getDrawable()).getBitmap();
		if (bitmap != null){
			mSelectPicDialog.show(bitmap,mUserIconCListener);
		}
	}

	private boolean uploadUserIcon() {
		// Sends the file at USERICON_LOCAL_PATH for this user to the server. The method returns
		// false whatever happens, and its only caller ignores the value.
		LearningCenterUtils.uploadUserIcon(USERICON_LOCAL_PATH, mServerIP,mUserID);
		return false;
	}

	private Bitmap downloadUserIcon(String URLAddress) {
		return LearningCenterUtils.downloadImage(URLAddress);
	}
	
	public  interface OnChengeUserIconListener{
		public void userIconChanged(Bitmap bitmap);
	}

	/**
	 * Runs the download, the fallbacks, the scaling and the rounding in the background; only
	 * setting the image happens on the UI thread.
	 */
	class DownloadUserIconAsyncTask extends
			AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap result = downloadUserIcon(params[0]);
			// If the download fails, the cached PNG is used; if that is missing or unreadable, the
			// bundled default avatar is used.
			if (result == null){
				File file = new File(USERICON_LOCAL_PATH);
				if (file.exists()){
					result = BitmapFactory.decodeFile(USERICON_LOCAL_PATH);
				}
				if (result == null){
					result = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
				}
			}else{
				// A successful download is cached, so a later failed download can still show it.
				FileUtils.saveMyBitmap(USERICON_LOCAL_PATH,result,CompressFormat.PNG);
			}
			return BitmapUtils.toRoundCorner(scaleUserIcon(result), RADIAN);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			mImgUserPicture.setImageBitmap(result);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The margins are adjusted before the framework handles the new configuration.
		changeLayout(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	private void changeLayout(Configuration newConfig) {
		MarginLayoutParams params = (MarginLayoutParams) mBottomBarLayout.getLayoutParams();
		MarginLayoutParams classParams = (MarginLayoutParams) mTxtClassName.getLayoutParams();
		MarginLayoutParams userParams = (MarginLayoutParams) mUserLayout.getLayoutParams();
		
		// The bottom and right margins are read from dimension resources on every call; only the
		// title's left margin depends on orientation, and it is 0 in portrait.
		if (params != null ) {
			params.bottomMargin = (int)getResources().getDimension(R.dimen.home_bottom_margin);
			mBottomBarLayout.setLayoutParams(params);
		}
		
		if (classParams != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				classParams.leftMargin = (int)getResources().getDimension(R.dimen.home_text_class_margin_left);
			}else {
				classParams.leftMargin = 0;
			}
		}
		
		if (userParams != null) {
			userParams.rightMargin = (int)getResources().getDimension(R.dimen.home_user_margin_right);
			mUserLayout.setLayoutParams(userParams);
		}
	}
    
    public boolean getIsOpen(){
    	// Only the exact string "1" counts as open; a missing key defaults to "0", which means
    	// closed.
    	return  mSp.getString("library_server_is_open", "0").equals("1");
    }
}
