/*
 * Embeds the quiz page from QuizActivity inside a reader page, as a frame sized and placed by the
 * quiz entity's bound box. initialize must come first. It sets the asset URL and entity, builds
 * the HTML5 web view, runs the quiz folder's media files through AndroidUtils.enDeCryption,
 * prepares the user JSON, Base64 quiz data and base URL, then loads exam.html. Page loads, bridge
 * URLs and result submission through "JsonData" follow the same path as in QuizActivity, with the
 * entity supplying folder, id and page index. onRender registers the view with the QuizManager
 * singleton, and releaseResources tears the web view down.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.sync.UploadQuizzHandler;
import com.galvovex.dps.view.html5.HTML5WebView;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuizView extends PluginFrameLayout implements
		PluginView<QUIZ> {
	private static final String TAG = "QuizView";
	private Context mContext;

	/**
	 * Set in initialize before initWebView, since the web view callbacks and setJsonData read the
	 * entity's id, folder and page index from it.
	 */
	private QUIZ mEntity;
	private ProgressDialog mProgressIndicator;

	public HTML5WebView mWebView;

	private FrameLayout mWebViewLayout;
	private String userId;
	private String userName;
	private String bookId;
	private String bookName;
	// 保存用户和测评的数据
	private String userObjStr = "";
	private String examStr;// 测评的数据
	private String mBaseSite;
	private String mUri;

	private static final int HANDLER_LOADING_URL = 0; // 开始
	private static final int HANDLER_FINISHED_URL = 1; // 结束
	/**
	 * Message code 0 shows the spinner dialog and 1 hides it; other codes do nothing here.
	 */
	private Handler mLoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_LOADING_URL:
				mProgressIndicator.show();
				break;
			case HANDLER_FINISHED_URL:
				mProgressIndicator.hide();
				break;
			}
			super.handleMessage(msg);

		}

	};

	public QuizView(Context context) {
		super(context);
		mContext = context;
		mProgressIndicator = new ProgressDialog(mContext);
		mProgressIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	}

	@Override
	public void initialize(QUIZ entity) {
		// Must be set before initWebView, whose last step loads this URL.
		mUri = "file:///android_asset/SupportForQuiz/student/exam.html";
		mEntity = entity;
		initWebView(entity);
		setLayout(entity.getBoundBox());
	}

	// 初始化WebView
	private void initWebView(QUIZ entity) {
		mWebView = new HTML5WebView(mContext);
		mWebViewLayout = mWebView.getLayout();
		// 通过addView方法添加到布局
		addView(mWebViewLayout);

		// 解密文件
		decryptionFileList(entity.getIndex_Loc());

		// 通信接口
		mWebView.addJavascriptInterface(this, "JsonData");

		SharedPreferences sp = mContext.getSharedPreferences("data",
		Context.MODE_PRIVATE);
		userId = sp.getString("user_id", "");
		userName = sp.getString("user_name", "");
		bookId = sp.getString("bookID", "");
		bookName = sp.getString("book_name", "");

		// Same user JSON as in QuizActivity: JSONObject.quote turns an id of u1 and a name of Ann
		// into the literals "u1" and "Ann".
		userObjStr = "{\"id\":" + JSONObject.quote(userId) + ",\"name\":"
				+ JSONObject.quote(userName) + ",\"role\":\"student\"}";
		examStr = readQuizData(entity.getIndex_Loc() + File.separator + "data.json");
		examStr = Base64.encode(examStr);//读取到测评数据之后 进行base64编码
		mBaseSite = "file://"
				+ entity.getIndex_Loc().substring(0,
						entity.getIndex_Loc().lastIndexOf("/") + 1);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true in every case: utlFilter handles bridge URLs, and any other URL is
				// loaded explicitly. Opening summary.html is first recorded through readPluginInfo
				// with the entity's id.
				if (!utlFilter(view, url)) {
					if (url.contains("summary.html")) {
						readPluginInfo(20, null,
								mEntity.getId());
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
							+ escapeForJsString(userObjStr)
							+ "','"
							+ examStr
							+ "','"
							+ escapeForJsString(mBaseSite)
							+ "','1')");
				}
				super.onPageFinished(view, url);
			}

		});
		mWebView.loadUrl(mUri);
	}

	/**
	 * Joins data.json's lines without separators; an IOException leaves the text read so far as
	 * the result.
	 */
	private String readQuizData(String fileName) {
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
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return jsonStr;
	}

	@Override
	public void onRender() {
		// Registers this view with the QuizManager singleton as its current quiz view each time it
		// renders.
		QuizManager.getQuizManagerInstance().setCurrentQuizView(this);
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * Both lifecycle hooks are empty, so unlike QuizActivity the web view is not paused or resumed
	 * here.
	 */
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void destroy() {
		getView().clearAnimation();
	}

	@Override
	public void releaseResources() {
		// Clears history, cache, form data and child views, destroys the web view and drops the
		// reference; the null check makes a second call do nothing.
		if (mWebView != null) {
			mWebView.clearHistory();
			mWebView.removeAllViews();
			mWebView.clearFocus();
			mWebView.freeMemory();
			mWebView.clearAnimation();
			mWebView.clearCache(true);
			mWebView.clearFormData();
			mWebView.clearHistory();
			mWebView.clearView();
			mWebView.clearMatches();
			mWebView.clearDisappearingChildren();
			mWebView.destroy();
			mWebView.destroyDrawingCache();
			mWebView = null;
		}
	}

	/**
	 * The box's width and height set this frame's size and its left and top margins its offset,
	 * anchored to the left.
	 */
	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(),
				box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
	}

	/**
	 * 提交数据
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
		boolean checkWiFiActive = HttpUtils.checkWiFiActive(mContext);
		// On Wi-Fi, UploadQuiz runs on a new thread and UploadQuizzHandler uploads using the
		// entity's folder, that folder's last path segment and the entity's page index.
		if (checkWiFiActive) {
			UploadQuiz uploadQuiz = new UploadQuiz(mContext);
			new Thread(uploadQuiz).start();
			UploadQuizzHandler upload = new UploadQuizzHandler(userId, bookId,
					bookName);

			File file = new File(mEntity.getIndex_Loc());
			upload.doUpload(mEntity.getIndex_Loc(), file.getName() + "",
					mEntity.getPageIndex());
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

}
