package com.galvovex.dps.view.html5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.io.File;

/**
 * A WebView for HTML5 pages, shown through {@link #getLayout()}: the page with a loading bar on
 * top, a back/forward bar once a link has been followed, HTML5 video full screen over the page,
 * and file inputs answered by camera or file chooser through the activity's onActivityResult
 * (request code 1, {@link #getmUploadMessage()}, {@link #getmCameraFilePath()}).
 */
public class HTML5WebView extends WebView {

	private static final int FILE_CHOOSER_REQUEST = 1;

	protected Context mContext;

	public ProgressBar progressbar;

	/** What callers add to their screen; holds custom_screen or custom_full_screen. */
	private FrameLayout mLayout;

	private int mScreenLayout;

	private FrameLayout mCustomViewContainer;

	private View mToolLayout;

	private View mBackButton;

	private View mForwardButton;

	private MyWebChromeClient mChromeClient;

	private View mCustomView;

	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private ValueCallback<Uri> mUploadMessage;

	private String mCameraFilePath;

	/** Links followed since the history controller was last reset: how far back may go. */
	private int mHistoryDepth;

	private boolean mHistoryControllerAvailable;

	public HTML5WebView(Context context) {
		super(context);
		mContext = context;
		mLayout = new FrameLayout(context);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtils.transform(6), Gravity.TOP));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		mChromeClient = new MyWebChromeClient();
		setWebChromeClient(mChromeClient);
		setWebViewClient(new WebViewClient());
		switchHorizontalVertical();
	}

	/**
	 * @return the page's container, to be added to a screen instead of the WebView itself
	 */
	public FrameLayout getLayout() {
		return mLayout;
	}

	/**
	 * Lays the page out for the current orientation: the back/forward bar below the page upright,
	 * at its right sideways.
	 */
	public void switchHorizontalVertical() {
		int screenLayout = AndroidUtils.isOrientationLandscape(mContext) ? R.layout.custom_full_screen
				: R.layout.custom_screen;
		if (screenLayout == mScreenLayout) {
			return;
		}
		mScreenLayout = screenLayout;
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
			((ViewGroup) progressbar.getParent()).removeView(progressbar);
		}
		mLayout.removeAllViews();
		View screen = LayoutInflater.from(mContext).inflate(screenLayout, mLayout, false);
		mLayout.addView(screen);
		FrameLayout content = (FrameLayout) screen.findViewById(R.id.main_content);
		content.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		content.addView(progressbar);
		mCustomViewContainer = (FrameLayout) screen.findViewById(R.id.fullscreen_custom_content);
		mToolLayout = screen.findViewById(R.id.tool_layout);
		mBackButton = screen.findViewById(R.id.back);
		mForwardButton = screen.findViewById(R.id.forward);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHistoryDepth > 0 && canGoBack()) {
					goBack();
					mHistoryDepth--;
				}
				refreshButton();
			}
		});
		mForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canGoForward()) {
					goForward();
					mHistoryDepth++;
				}
				refreshButton();
			}
		});
		setHistoryControllerAvailable(mHistoryControllerAvailable);
		refreshButton();
	}

	/**
	 * Shows or hides the back/forward bar.
	 */
	public void setHistoryControllerAvailable(boolean available) {
		mHistoryControllerAvailable = available;
		mToolLayout.setVisibility(available ? View.VISIBLE : View.GONE);
	}

	/**
	 * Starts the history afresh: back goes no further than the page loaded next.
	 */
	public void initHistoryControllerData() {
		mHistoryDepth = 0;
		refreshButton();
	}

	/**
	 * Counts a followed link and shows the back/forward bar.
	 */
	public void refreshHistoryControllerData() {
		mHistoryDepth++;
		setHistoryControllerAvailable(true);
	}

	/**
	 * Enables back and forward as far as the history goes.
	 */
	public void refreshButton() {
		mBackButton.setEnabled(mHistoryDepth > 0);
		mForwardButton.setEnabled(canGoForward());
	}

	/**
	 * Shows a page given as HTML text.
	 */
	public void loadWebViewData(String html) {
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/**
	 * @return true while an HTML5 video plays full screen
	 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	/**
	 * Leaves the full-screen video and shows the page again.
	 */
	public void hideCustomView() {
		mChromeClient.onHideCustomView();
	}

	public ValueCallback<Uri> getmUploadMessage() {
		return mUploadMessage;
	}

	public void setmUploadMessage(ValueCallback<Uri> uploadMessage) {
		mUploadMessage = uploadMessage;
	}

	public String getmCameraFilePath() {
		return mCameraFilePath;
	}

	public void setmCameraFilePath(String cameraFilePath) {
		mCameraFilePath = cameraFilePath;
	}

	/**
	 * Asks the activity for a file: a photo taken into the camera folder, or any file picked.
	 * The answer comes back to the activity's onActivityResult.
	 */
	private void openFileChooser(ValueCallback<Uri> uploadMessage) {
		mUploadMessage = uploadMessage;
		File cameraDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), "Camera");
		cameraDir.mkdirs();
		mCameraFilePath = new File(cameraDir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("*/*");
		Intent chooser = Intent.createChooser(pick, "选择文件");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
		((Activity) mContext).startActivityForResult(chooser, FILE_CHOOSER_REQUEST);
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
					Gravity.CENTER));
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomViewContainer.removeView(mCustomView);
			mCustomViewContainer.setVisibility(View.GONE);
			mCustomView = null;
			mCustomViewCallback.onCustomViewHidden();
		}

		@Override
		public View getVideoLoadingProgressView() {
			return LayoutInflater.from(mContext).inflate(R.layout.video_loading_progress, null);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
				refreshButton();
			} else {
				progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
		}

		/** File inputs before Android 5 (not an override in the public SDK). */
		public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
			HTML5WebView.this.openFileChooser(uploadMessage);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			HTML5WebView.this.openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			return true;
		}
	}
}
