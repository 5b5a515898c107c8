package com.galvovex.dps.view.html5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.base64.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between a learning-centre page in an OnlineHTML5WebView and the app. The page posts
 * requests as JSON through JsonData.setJsonData: {"method":"handwrite","id":..,"objs":..} opens
 * the hand-drawing dialog over the page (objs: the element's earlier shapes, Base64, or empty);
 * the drawing goes back to the page's JSBridge_updateHandwriteImage(id, png, shapes, isPainted,
 * hasImage), png and shapes in Base64. A teacher's collect-exam message goes to the page's
 * JSBridge_collectExam(message).
 */
public class HandleWebRequest implements IHtml5ExamListener {

	private static final String TAG = "HandleWebRequest";

	private Context mContext;

	private OnlineHTML5WebView mWebView;

	/** Requests come on the page's JavaScript thread; dialogs and scripts run on this one. */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** The page element being drawn on, "0" when none. */
	private String mId = "0";

	public HandleWebRequest(Context context, OnlineHTML5WebView webView) {
		mContext = context;
		mWebView = webView;
	}

	/**
	 * Runs a request of the page.
	 */
	public void handlerEvent(String json) {
		try {
			JSONObject request = new JSONObject(json);
			if ("handwrite".equals(request.optString("method"))) {
				final String id = request.optString("id", "0");
				final String objs = request.optString("objs");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setId(id);
						new JSDialog(mContext, HandleWebRequest.this).show(objs);
					}
				});
			}
		} catch (JSONException e) {
			LogTag.i(TAG, "not a request: " + json);
		}
	}

	/**
	 * @return the page's size, for the hand-drawing dialog that covers it
	 */
	public ViewGroup.LayoutParams getWebViewLayout() {
		return new ViewGroup.LayoutParams(mWebView.getWidth(), mWebView.getHeight());
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	/**
	 * Hands a finished drawing to the page element it was made for.
	 */
	public void updateHandwriteImage(String id, byte[] png, String shapes, boolean isPainted,
			boolean hasImage) {
		callPage("JSBridge_updateHandwriteImage(" + jsString(id) + ",'"
				+ android.util.Base64.encodeToString(png, android.util.Base64.NO_WRAP) + "','"
				+ (shapes == null ? "" : Base64.encode(shapes)) + "'," + isPainted + "," + hasImage + ")");
	}

	@Override
	public void collectExam(String data) {
		callPage("JSBridge_collectExam(" + jsString(data) + ")");
	}

	private void callPage(final String script) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:" + script);
			}
		});
	}

	/**
	 * @return the text as a JavaScript string literal that survives a javascript: URL
	 */
	private static String jsString(String text) {
		return JSONObject.quote(text).replace("%", "\\x25");
	}
}
