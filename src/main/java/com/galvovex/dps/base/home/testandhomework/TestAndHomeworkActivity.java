/*
 * Full-screen screen that shows one server page in an embedded web view, chosen by the "type"
 * extra: test, homework, notes or question bank. initData runs first: it reads the server address
 * and credentials from the "data" preferences and checks the stored active-info version. A null or
 * empty version selects old mode, which also loads a discipline list. initView relies on mType, sp
 * and isOld: it sets the title, shows the discipline drawer in old mode, creates the web view and
 * loads the first URL. Clicking a discipline reloads the page for that discipline's name.
 */
package com.galvovex.dps.base.home.testandhomework;

import android.content.Context;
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
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.UriUtils;
import com.galvovex.dps.view.html5.OnlineHTML5WebView;

import java.io.File;
import java.util.ArrayList;

public class TestAndHomeworkActivity extends AbsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button mReturn;
	private ImageButton mRefreshBtn;
	private TextView mTextContent;

	/** 内容展示区域 */
	private FrameLayout mMianLayout;
	/** webview视图 */
	private OnlineHTML5WebView mWebView;

	/** 多方向滑动组件 */
	private MultiDirectionSlidingDrawer mSlidingDrawer;
	/** 专业列表视图 */
	private ListView mDisciplineListview;
	private DisciplineAdapter mDisciplineAdapter;
	private ArrayList<Discipline> diciplines;
	
	/**
	 * When the intent has no "type" extra, initData sets mType to TYPE_TEST, so TYPE_NONE stays
	 * only as the field's initial value.
	 */
	public static final int TYPE_NONE = 500;
	public static final int TYPE_TEST = 501;
	public static final int TYPE_HOMEWORK = 502;
	public static final int TYPE_NOTES = 503;
	public static final int TYPE_QUESTIONBANK = 504;// 题库
	// 当前视图类型
	public int mType = TYPE_NONE;

	private SharedPreferences sp;

	/**
	 * True when the stored version is null or empty. It decides whether the drawer is shown and
	 * whether URLs are built per discipline.
	 */
	private boolean isOld = false;
	
	private String serverIP;
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature must be requested before setContentView, so these calls come first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_test_homework);
		initData();
		initView();
	}

	/** 屏幕方向改变时调用 **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mWebView != null) {
			// Lets the web view re-lay itself out when orientation changes.
			mWebView.switchHorizontalVertical();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1: 网页文件选择请求
        if (requestCode == 1) {
			Uri result = null;
            if(null != mWebView.getmUploadMessage()) {
            	if (intent != null && resultCode == RESULT_OK) {
                	result = intent.getData();
    			}
    			// If the result is OK with no intent, the picture came from the camera path stored
    			// by the web view. When that file exists it becomes the result and is announced to
    			// the media scanner. The path is then cleared.
    			if( result == null && intent == null && resultCode == RESULT_OK) {
        	    	String cameraPath = mWebView.getmCameraFilePath();
                   File cameraFile = new File(cameraPath);
                   if (cameraFile.exists()) {
                   	result = Uri.fromFile(cameraFile);
                   	Intent camIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                       sendBroadcast(camIntent);
                   }
                   mWebView.setmCameraFilePath("");
        	    } else if(mWebView.getmUploadMessage()!=null&&result != null) {
        	    	// A media-store URI is resolved to a file path. If that file is missing, a
        	    	// toast is shown and the result becomes null.
        	    	if(result.toString().contains("content://media/external")) {
        	    		File file = new File(UriUtils.getRealPathFromURI(this, result));
        				if(!file.exists()) {
        					MyAlertMessage.showToast("SD卡上没有该图片", this);
        					result = null;
        				}
        	    	}
        	    }
				// The callback always gets a value, null on cancel or a missing file. It is then
				// cleared so the next chooser can install its own.
				mWebView.getmUploadMessage().onReceiveValue(result);
				mWebView.setmUploadMessage(null);
            }
        }        
    }

	/** 初始化数据 */
	private void initData() {
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		serverIP = sp.getString("serverIP", "");
		username = sp.getString("user_name", "");
		password = sp.getString("user_password", "");
		//是否旧版本
		ClientActiveSQLiteDatabase activeSQLiteDatabase = new ClientActiveSQLiteDatabase(this);
		ActiveInfo activeInfo = activeSQLiteDatabase.getActiveInfo();
		activeSQLiteDatabase.close();
		// Example: version "" gives old mode, "2" gives new mode, and a null version also gives
		// old mode.
		if (activeInfo.getVersion() != null) {
			isOld = activeInfo.getVersion().equals("");
		}else {
			isOld = true;
		}
		//旧版本数据
		if (isOld) {
			DisciplineSQLiteData displineData = new DisciplineSQLiteData(getApplicationContext());
			// The discipline list is loaded only in old mode; otherwise diciplines stays null and
			// no adapter is built.
			diciplines = displineData.getDisciplineList();
			displineData.close();
		}
		
		mType = getIntent().getIntExtra("type", TYPE_TEST);
	}

	/** 初始化页面视图 */
	private void initView() {
		mReturn = (Button) findViewById(R.id.ibRetrun);
		mReturn.setOnClickListener(this);

		mRefreshBtn = (ImageButton) findViewById(R.id.refesh_button);
		mRefreshBtn.setOnClickListener(this);

		mTextContent = (TextView) findViewById(R.id.tvViewName);
		String mTextContentString = null;
		switch (mType) {
		case TYPE_TEST:
			mTextContentString = "我的测验";
			break;
		case TYPE_HOMEWORK:
			mTextContentString = "我的作业";
			break;
		case TYPE_NOTES:
			mTextContentString = "错题本";
			break;
		case TYPE_QUESTIONBANK:
			// The question bank title comes from preferences, with "题库" as the fallback.
			mTextContentString = sp.getString("library_server_name", "题库");
			break;
		default:
			break;
		}
		// For any other type the layout's own title text is left unchanged.
		if (mTextContentString != null) {
			mTextContent.setText(mTextContentString);
		}

		//旧版本数据
		if (isOld) {
			mSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.homework_test_sliding_drawer);
			mSlidingDrawer.setVisibility(View.VISIBLE);
			mSlidingDrawer.open();
			
			mDisciplineListview = (ListView) findViewById(R.id.test_homework_discipline_list);
//			设置listview的点击监听
			mDisciplineListview.setOnItemClickListener(this);
//			初始化适配器
			mDisciplineAdapter = new DisciplineAdapter(this, diciplines);
//			设置listview的适配器
			mDisciplineListview.setAdapter(mDisciplineAdapter);
		}
		mMianLayout = (FrameLayout) findViewById(R.id.display_area);
		mWebView = new OnlineHTML5WebView(this);
		mMianLayout.addView(mWebView.getLayout());

		if (isOld) {
			// The first page uses the discipline at the adapter's selected position, initially 0.
			// If the list is empty, getItem returns null and nothing is loaded.
			Discipline discipline = (Discipline) mDisciplineAdapter.getItem(mDisciplineAdapter.getSelectedPosition());
			if (discipline != null) {
				loadWebView(discipline.getName());
			}
			// Raises the drawer in its parent's drawing order after the web view has been added.
			mSlidingDrawer.bringToFront();
		}else {
			loadWebView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibRetrun:
			this.finish();
			break;
		case R.id.refesh_button:
			// 重新加载
			mWebView.reload();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
		}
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
			mWebView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a custom view shown by the web view and consumes the key. Otherwise
		// normal back handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.inCustomView()) {
			mWebView.hideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void loadWebView(){
		
		StringBuilder sb =new StringBuilder();
		sb.append(serverIP);
		sb.append("/admin/auth/login?name=");
		sb.append(Uri.encode(username));
		sb.append("&password=");
		sb.append(Uri.encode(password));
		sb.append("&rediurl=");
		sb.append(serverIP);
		
		
		switch (mType) {
		case TYPE_TEST:
			sb.append("/admin/quiz/clientindex/fromouter/1");
			break;
		case TYPE_HOMEWORK:
			sb.append("/admin/textassignment/clientindex/fromouter/1");
			break;
		case TYPE_NOTES:
			sb.append("/admin/wrongquestion/clientindex/fromouter/1");
			break;
		case TYPE_QUESTIONBANK:
			// The question bank discards the login URL and loads the "library_server_url"
			// preference as it is.
			sb.delete(0, sb.length());
			sb.append(sp.getString("library_server_url", "http://www.baidu.com"));
			break;
		default:
			sb=null;
			break;
		}
		if (sb != null) {
			mWebView.loadUrl(sb.toString());
		} else {
			// An unknown type shows the bundled 404 page instead of a server URL.
			mWebView.loadUrl("file:///android_asset/404.html");
		}
	}

	/**
	 * 加载webview视图
	 * 
	 * @param key
	 *            专业名称
	 */
	private void loadWebView(String key) {
		
		// Same login prefix as the no-argument overload, but the test and homework paths end in
		// "dname/" followed by the encoded discipline name. Example: "Math A" becomes
		// ".../quiz/clientindex/dname/Math%20A".
		StringBuilder sb =new StringBuilder();
		sb.append(serverIP);
		sb.append("/admin/auth/login?name=");
		sb.append(Uri.encode(username));
		sb.append("&password=");
		sb.append(Uri.encode(password));
		sb.append("&rediurl=");
		sb.append(serverIP);

		switch (mType) {
		case TYPE_TEST:
			sb.append("/admin/quiz/clientindex/dname/");
			break;
		case TYPE_HOMEWORK:
			sb.append("/admin/textassignment/clientindex/dname/");
			break;
		case TYPE_NOTES:
			sb.append("/admin/wrongquestion/clientindex/fromouter/1");
			break;
		// In this overload the question bank type also falls here and gets the 404 page.
		default:
			sb = null;
			break;
		}
		if (sb == null) {
			mWebView.loadUrl("file:///android_asset/404.html");
			return;
		}
		// The notes path does not take a discipline, so the key is ignored for TYPE_NOTES.
		if (mType != TYPE_NOTES) {
			sb.append(Uri.encode(key));
		}
		
		mWebView.loadUrl(sb.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		//旧版本数据
		if (isOld) {
			// 设置当前选中的item位置
			mDisciplineAdapter.setSelectedPosition(position);
			// 刷新视图
			mDisciplineAdapter.notifyDataSetInvalidated();
			// 获取选中的专业对象
			Discipline discipline = (Discipline) mDisciplineAdapter.getItem(position);
			// 加载相应专业的webview视图
			loadWebView(discipline.getName());
		}
	}
}
