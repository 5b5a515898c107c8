/*
 * Shows a web page in a small browser screen. The page given in the intent's "url" extra loads
 * into an HTML5WebView, whose layout sits in the screen's frame. One WebViewClient keeps every
 * link inside this view. It writes the address into the text field when a page starts and updates
 * the title and the back and forward buttons when a page finishes. A single click listener drives
 * the toolbar, and every typed or home address goes through go(). The back key leaves a custom
 * view first, then walks back through the page history.
 */
package com.galvovex.dps.view.browser;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.html5.HTML5WebView;

/**
 * The control panel's small browser: opens the page of the extra "url" (its home page) and lets
 * the user go back and forward, reload, go home, or type an address.
 */
public class Html5Activity extends AbsActivity {

	private HTML5WebView mWebView;

	private TextView mTitle;

	private EditText mAddress;

	private Button mBack;

	private Button mForward;

	/**
	 * Read from the "url" extra and may be null; go() then does nothing, so both the first load
	 * and the home button are skipped.
	 */
	private String mHomeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html5_layout);
		mTitle = (TextView) findViewById(R.id.html5layout_title_textview);
		mAddress = (EditText) findViewById(R.id.html5layout_addresseditview);
		mBack = (Button) findViewById(R.id.html5_toolbar_backbtn);
		mForward = (Button) findViewById(R.id.html5_toolbar_forwardbtn);

		mWebView = new HTML5WebView(this);
		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the link in this same view and returning true keeps navigation here instead
			// of handing the link to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs as each load begins, so it replaces whatever the user had typed but not yet
				// sent.
				mAddress.setText(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mTitle.setText(view.getTitle());
				// Refreshed only after a page finishes, because the history that canGoBack and
				// canGoForward read has changed by then.
				refreshButtons();
			}
		});
		((FrameLayout) findViewById(R.id.html5layout_webview)).addView(mWebView.getLayout());

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.html5layout_exitbtn:
					finish();
					break;
				case R.id.html5_toolbar_backbtn:
					mWebView.goBack();
					break;
				case R.id.html5_toolbar_forwardbtn:
					mWebView.goForward();
					break;
				case R.id.html5_toolbar_refrash:
					mWebView.reload();
					break;
				case R.id.html5_toolbar_mainpage:
					go(mHomeUrl);
					break;
				case R.id.html5layout_gobtn:
					go(mAddress.getText().toString());
					break;
				}
			}
		};
		findViewById(R.id.html5layout_exitbtn).setOnClickListener(listener);
		mBack.setOnClickListener(listener);
		mForward.setOnClickListener(listener);
		findViewById(R.id.html5_toolbar_refrash).setOnClickListener(listener);
		findViewById(R.id.html5_toolbar_mainpage).setOnClickListener(listener);
		findViewById(R.id.html5layout_gobtn).setOnClickListener(listener);
		mAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds before ||: the GO action is enough, and otherwise the Enter key needs
				// an event, which can be null for editor actions.
				if (actionId == EditorInfo.IME_ACTION_GO || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					go(mAddress.getText().toString());
					return true;
				}
				return false;
			}
		});

		mHomeUrl = getIntent().getStringExtra("url");
		// Runs before the first load, so the history is still empty and both buttons start
		// disabled.
		refreshButtons();
		go(mHomeUrl);
	}

	/**
	 * Opens an address; one typed without a scheme is taken as a web address.
	 */
	private void go(String address) {
		if (address == null || address.trim().length() == 0) {
			return;
		}
		address = address.trim();
		if (!address.contains("://") && !address.startsWith("about:")) {
			address = "http://" + address;
		}
		mWebView.loadUrl(address);
	}

	private void refreshButtons() {
		mBack.setEnabled(mWebView.canGoBack());
		mForward.setEnabled(mWebView.canGoForward());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mWebView.switchHorizontalVertical();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a custom view first, then goes back in history; with neither, the key falls
		// to the activity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
				return true;
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the activity's pause and resume on to the web view, so the page is paused while
		// the screen is hidden.
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
}
