/*
 * Shows a web page in a dialog-style activity that takes up 90% of the screen, with back, forward
 * and close buttons. onCreate sizes the window first. initView then builds the HTML5WebView and
 * wires its clients and buttons. Only after that does go load the URL taken from the launching
 * intent's "url" extra. Links clicked inside the page load in the same view, a progress bar tracks
 * each load, and onDestroy destroys the web view and clears the field.
 */
package com.galvovex.dps.view.html5;

import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.founderclass.R;

public class Html5DialogActivity extends AbsActivity{
	private HTML5WebView html5WebView;
	/**
	 * Intent extra key read by onCreate; OnlineHTML5WebView sets it when it opens a link here.
	 */
	public static final String URL = "url";
	private String url;
	private WebViewClient mWebViewClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
			setContentView(R.layout.html5_dialog);
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// Example: on a 1280x800 display the window becomes 1152x720; the int cast drops any
		// fraction.
		p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
		p.height = (int) (d.getHeight() * 0.9);   // 高度设置为屏幕的0.9
		p.alpha = 1.0f;      //设置本身透明度
		getWindow().setAttributes(p);     //设置生效
		getWindow().setGravity(Gravity.CENTER);   //设置居中
        initView();
        // If the extra is missing, the view loads a fixed fallback address and shows a short toast
        // instead of staying empty.
        if(getIntent().hasExtra(URL)){
        	url = getIntent().getStringExtra(URL);
        }else{
        	url = "http://www.baidu.com";
        	Toast.makeText(this, "网络地址错误！", Toast.LENGTH_SHORT).show();
        }
        // Must come after initView, because html5WebView is created there.
        go(url);
	}

	private void initView(){
		FrameLayout webView = (FrameLayout) this.findViewById(R.id.html5dialog_webview);
        Button back = (Button) this.findViewById(R.id.html5dialog_back_btn);
        Button forward = (Button) this.findViewById(R.id.html5dialog_forward_btn);
        Button exitBtn = (Button) this.findViewById(R.id.html5dialog_exit_btn);
        
        mWebViewClient = new WebViewClient() {  
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
        WebChromeClient mWebChromeClient = new WebChromeClient(){
        	@Override
        	 public void onShowCustomView(View view, CustomViewCallback callback) {
	        	super.onShowCustomView(view, callback);
        	 }
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// The null check covers callbacks that arrive after onDestroy has cleared
        		// html5WebView.
        		if(html5WebView != null && html5WebView.progressbar != null) {
	        		if(newProgress == 100){
	        			html5WebView.progressbar.setVisibility(View.GONE);
	        		}else{
	        			// When a new load starts after a finished one, this shows the bar again
	        			// that the 100% case hid.
	        			if(html5WebView.progressbar.getVisibility()==View.GONE)
	        				html5WebView.progressbar.setVisibility(View.VISIBLE);
	        			html5WebView.progressbar.setProgress(newProgress);
	        		}
        		}
        		super.onProgressChanged(view, newProgress);
        	}
        };
        
        back.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){ 	
        		// Back and forward move only when the history allows it, so taps at either end of
        		// the history do nothing.
        		if(html5WebView.canGoBack())
        			html5WebView.goBack();
        	}
        });
        forward.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){ 
        		if(html5WebView.canGoForward())
        			html5WebView.goForward();
        	}
        });        
        exitBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){ 
        		Html5DialogActivity.this.finish();
        	}
        });
        
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		html5WebView = new HTML5WebView(this);		
		html5WebView.setWebViewClient(mWebViewClient);  
		html5WebView.setWebChromeClient(mWebChromeClient); 
		// The wrapper returned by getLayout is what goes into the frame and fills it, not the bare
		// web view.
		webView.addView(html5WebView.getLayout(), lp);

	}
	public void go(String url){
		html5WebView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		if(html5WebView != null) {
			// The null guard lets a second call pass without touching the cleared field.
			html5WebView.destroy();
			html5WebView = null;
		}
		super.onDestroy();
	}

}
