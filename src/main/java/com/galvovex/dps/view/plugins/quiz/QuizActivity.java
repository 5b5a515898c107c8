/*
 * Shows a quiz full screen in an HTML5 web view that loads a shared page from the app's assets;
 * the quiz folder comes from the launching intent. On creation it reads the folder path, plugin id
 * and page index from the extras and runs the folder's media files through
 * AndroidUtils.enDeCryption. It then reads data.json from the folder and user details from the
 * "data" preferences, and loads exam.html. When a page finishes loading, injected javascript:
 * calls hand it the user JSON, the Base64 quiz data and the folder's parent URL. Results come back
 * through setJsonData, which the page reaches as "JsonData"; it saves them and uploads when Wi-Fi
 * is active.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.view.eduactionrecord.sync.UploadQuizzHandler;
import com.galvovex.dps.view.html5.HTML5WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends AbsActivity{

	private FrameLayout mMianLayout;
	public HTML5WebView mWebView;

	private String mIndexLoc;

	public static final String PLUGIN_ID = "plugin_id";
	public static final String PAGE_INDEX = "page_index";
	public static final String INDEX_LOC = "Index_Loc";
	private int mPageIndex = -1;
	private String userId;
	private String userName;
	private String bookId;
	private String bookName;
	private int mPluginId;
	// 保存用户和测评的数据
	private String userObjStr = "";
	private String examStr;// 测评的数据

	
	private String mBaseSite;
	private String mUri;
	
	private Button returnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, so this
		// call stays ahead of the layout call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 定义全屏参数
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window win = getWindow();
		win.setFlags(flag, flag);
		setContentView(R.layout.quiz);
		getIntentData();
		initWebView();
	}

	/**
	 * 获取传递过来的数据
	 */
	private void getIntentData() {
		Intent intent = this.getIntent();
		Bundle mBundle = intent.getExtras();
		// Extras are expected to be present; these keys are the ones QuizView15 fills in when it
		// starts this activity, and getInt gives 0 for a missing key.
		mIndexLoc = mBundle.getString(INDEX_LOC);
		mPageIndex = mBundle.getInt(PAGE_INDEX);
		mPluginId = mBundle.getInt(PLUGIN_ID);

	}
	

	/**
	 * Tears the web view down before finishing: stop loading, detach it from its parent, destroy
	 * it, then null the field so onDestroy skips a second destroy.
	 */
	View.OnClickListener mReturnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
				if (mWebView != null) {	
				mWebView.stopLoading();
				ViewGroup view = (ViewGroup) mWebView.getParent();
				if (view != null) {
					view.removeView(mWebView);
				}
				
				mWebView.destroy();
				mWebView = null;
			}
			QuizActivity.this.finish();
		}
	};
	
	// 初始化WEBVIEW信息
	private void initWebView() {
		returnButton = (Button) findViewById(R.id.retrun);
		returnButton.setOnClickListener(mReturnClickListener);
		mMianLayout = (FrameLayout) findViewById(R.id.display_area);
		mWebView = new HTML5WebView(this);
		mMianLayout.addView(mWebView.getLayout());

		// 解密文件
		decryptionFileList(mIndexLoc);

		// 通信接口
		mWebView.addJavascriptInterface(this, "JsonData");		

		SharedPreferences sp = this.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		userName = sp.getString("user_name", "");
		bookId = sp.getString("bookID", "");
		bookName = sp.getString("book_name", "");
		// JSONObject.quote wraps each value as a JSON string literal, so an id of u1 and a name of
		// Ann give {"id":"u1","name":"Ann","role":"student"}.
		userObjStr = "{\"id\":" + JSONObject.quote(userId) + ",\"name\":"
				+ JSONObject.quote(userName) + ",\"role\":\"student\"}";
		// If data.json is missing or unreadable, this is whatever text was read before the
		// failure, which is then Base64 encoded.
		examStr = readQuizData(mIndexLoc + File.separator + "data.json");
		examStr = Base64.encode(examStr);
		mBaseSite = "file://"
				+ mIndexLoc.substring(0, mIndexLoc.lastIndexOf("/") + 1);
		mUri = "file:///android_asset/SupportForQuiz/student/exam.html"; // 测评读取的是公共的放在Asset中的文件
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the web view never follows a link on its own: utlFilter
				// handles bridge URLs, and every other URL is reloaded explicitly with loadUrl.
				if (!utlFilter(view, url)) {
					if (url.contains("summary.html")) {
						// Opening the summary page is recorded through StatisticDataUtil with the
						// current time and this plugin's id.
						StatisticDataUtil.readPluginInfo(
								20,
								System.currentTimeMillis(), null, mPluginId,
								ReaderPageView.PAGE_NUM_INDEX);
					}
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// 加载页面完成后后执行实现js方法
				if (url.contains("summary.html")) {
					mWebView.loadUrl("javascript:$.QuizQuestion.getRecordDataFromSummary()");
				} else {
					mWebView.loadUrl("javascript:$.QuizQuestion.initUserAndQuizData('"
							+ escapeForJsString(userObjStr) + "','" + examStr + "','"
							+ escapeForJsString(mBaseSite)
							+ "','1')");
				}

				super.onPageFinished(view, url);

			}

		});
		mWebView.loadUrl(mUri);

	}

	// 文件解密
	public static void decryptionFileList(String strPath) {

		File dir = new File(strPath);
		File[] files = dir.listFiles();

		if (files != null) {

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					decryptionFileList(files[i].getAbsolutePath());
				} else {
					String filePath = files[i].getAbsolutePath();
					if (filePath.contains(".mp4") || filePath.contains(".MP4")
							|| filePath.contains(".mp3")
							|| filePath.contains(".MP3")
							|| filePath.contains(".jpg")
							|| filePath.contains(".JPG")) {
						AndroidUtils.enDeCryption(filePath);
					}
				}
			}
		}
	}

	// 读取Json数据
	private String readQuizData(String fileName) {
		// Lines are joined without separators, so line breaks in data.json are dropped; on an
		// IOException the text read so far is returned.
		String jsonStr = "";
		File jsonFile = new File(fileName);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(jsonFile));
			String tempString = null;

			while ((tempString = reader.readLine()) != null) {
				jsonStr += tempString;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This close covers the exception path; on success the reader is closed twice, and any
			// exception from the second close is ignored.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return jsonStr;
	}

	/**
	 * Called from page script on a thread other than the UI thread. Expects quiz_id, quiz_attempt
	 * and question_attempt each to be an object with a "value" member. Writes those three values
	 * plus userid as one flat JSON object to UploadQuiz.quizPath; a JSONException skips the write
	 * but not the upload below.
	 */
	@JavascriptInterface
	public void setJsonData(String json) {  
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonRoot = new JSONObject(json);
			JSONObject id = (JSONObject) jsonRoot.get("quiz_id");
			JSONObject attempt = (JSONObject) jsonRoot.get("quiz_attempt");
			JSONObject question_attempt =(JSONObject) jsonRoot.get("question_attempt"); 
			map.put("quiz_id", id.get("value"));
			map.put("quiz_attempt", attempt.get("value"));
			map.put("question_attempt", question_attempt.get("value"));
			map.put("userid", userId);
			FileHelper.writeSDJSONFile(UploadQuiz.quizPath, new JSONObject(map)
					.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Uploads happen only on Wi-Fi. UploadQuiz runs on a new thread, and UploadQuizzHandler
		// gets the quiz folder, its last path segment (quiz1 for /sdcard/book/quiz1) and the page
		// index.
		boolean checkWiFiActive = HttpUtils.checkWiFiActive(this);
		if (checkWiFiActive) {
			UploadQuiz uploadQuiz = new UploadQuiz(QuizActivity.this);
			new Thread(uploadQuiz).start();
			UploadQuizzHandler upload = new UploadQuizzHandler(userId, bookId,
					bookName);
			File file = new File(mIndexLoc);
			upload.doUpload(mIndexLoc, file.getName() + "", mPageIndex);
		}
	}

	/**
	 * 回调接口
	 */
	private boolean utlFilter(WebView webView, String filter) {
		boolean jsScheme = false;
		if (filter.contains("JSBridge://")) {
			String id = filter.substring(filter.lastIndexOf("=") + 1);
			webView.loadUrl("javascript:JSBridge_getJsonStringForObjectWithIdForAndroid('"
					+ escapeForJsString(id) + "')");
			jsScheme = true;
		}
		return jsScheme;
	}

	private static String escapeForJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c == '%') {
				sb.append("\\x25");
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		if (mWebView != null) {
			mWebView.stopLoading();
			ViewGroup view = (ViewGroup) mWebView.getParent();
			if (view != null) {
				view.removeView(mWebView);
			}			
			mWebView.destroy();
			mWebView = null;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a custom view the HTML5 web view is showing, before normal back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.inCustomView()) {
			mWebView.hideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls reach the web view only while it exists, since the return button may
		// already have destroyed it.
		if (mWebView != null) {
			mWebView.onResume();
		
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onPause();
		}
	}
}
