/*
 * Web view that routes every link and carries a JavaScript bridge. shouldOverrideUrlLoading sends
 * each link one of three ways. Jsbridge links ask the page for the JSON of a request. Plain http
 * links outside the server's admin path go to the system or to Html5DialogActivity. The rest load
 * here. The page hands JSON back through setJsonData under the name "JsonData". HandleWebRequest
 * processes that JSON only when mPageUrl, kept current by loadUrl and onPageStarted, belongs to a
 * known server. onResume registers the same HandleWebRequest as the activity's exam listener.
 */
package com.galvovex.dps.view.html5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.utils.LogTag;

public class OnlineHTML5WebView extends HTML5WebView{
	private SharedPreferences mSp;
	private String mServerIP = "";
	private HandleWebRequest mHandleWebRequest;
	/**
	 * Written on the UI thread and read by setJsonData on the JavaScript bridge thread, hence
	 * volatile.
	 */
	private volatile String mPageUrl = "";
	
	public OnlineHTML5WebView(Context paramContext) {
		super(paramContext);
		mHandleWebRequest = new HandleWebRequest(paramContext,this);
		mSp = paramContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mServerIP = mSp.getString("serverIP", "");
		setWebViewClient(mWebViewClient);
		this.addJavascriptInterface(this, "JsonData");
		
		String userAgentString = this.getSettings().getUserAgentString();
		// Appends "webview" to the default user agent string, which goes out with every request
		// from this view.
		this.getSettings().setUserAgentString(userAgentString+"webview");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(getContext() instanceof AbsActivity) {
			((AbsActivity)getContext()).setIHtml5ExamListener(this.mHandleWebRequest);
		}
	}
	WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogTag.i("Webview","shouldOverrideUrlLoading:"+url);
			// If either filter returns true, the link was already handled and nothing more loads
			// here.
			if(utlFilter(view,url) || utlHtml5DialogFilter(view,url)){
				
			}else{
				// about:blank is not loaded, but the history and buttons still refresh.
				if(!"about:blank".equals(url))
					view.loadUrl(url);
			    OnlineHTML5WebView.this.refreshHistoryControllerData();
			    OnlineHTML5WebView.this.refreshButton();
			}
			// Always true, because this client performs every load itself.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("","start");
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the page as it actually starts, which also covers redirects that never pass
			// through loadUrl.
			mPageUrl = url;
			Log.i("","Finishek");
		}
	};

    /*
     * js与native交互过滤
     */
    private boolean utlFilter(WebView view,String url){
		boolean bRet = false;
		if(url.toLowerCase().contains("jsbridge://")){
			String requestID = url.substring(url.lastIndexOf("=")+1);
			view.loadUrl("javascript:JSBridge_getJsonStringForObjectWithIdForAndroid("+requestID+")");
			bRet = true;
		}
		return bRet;
    }
    public void callLocalBrowser(){
    	Intent intent= new Intent();
     	intent.setAction("android.intent.action.VIEW");
     	Uri content_url = Uri.parse("http://www.baidu.com");
     	intent.setData(content_url);
     	mContext.startActivity(intent);
    }
    @Override
    public void loadUrl(String url){
    	// javascript: calls leave mPageUrl unchanged, so the origin check still sees the real
    	// page.
    	if(!url.startsWith("javascript:")){
    		mPageUrl = url;
    	}
    	super.loadUrl(url);
    }
    @JavascriptInterface
    public void setJsonData(String json){
    	// JSON from pages not served by a known server is dropped.
    	if(!isServerPage(mPageUrl)){
    		return;
    	}
    	mHandleWebRequest.handlerEvent(json);
    	Log.i("获取的json数据是:", json);
    }
    /*
     * 拦截不属于后台管理页面的http链接:音视频和文档交给系统打开,其余在对话框中打开
     */
    private boolean utlHtml5DialogFilter(WebView view,String url){
    	boolean bRet = false;
    	int index = mServerIP.indexOf(":", 6);
       	String str = "";
    	if(mServerIP.length()>=index+1){
    		str = mServerIP.substring(index+1);
    	}
    	String serverIP;
    	if(index!=-1 && str.equals("80")){
    		serverIP = mServerIP.substring(0,index);
    	}else{
    		serverIP = mServerIP;
    	}
		// Only http links outside serverIP/admin are taken over; https links and admin pages fall
		// through and load here.
		if(url.startsWith("http://") && !url.contains(serverIP+"/admin")){
           	// The suffix is the text after the last dot, for example "mp4". The checks below
           	// compare exact strings, so documents match only in lowercase.
           	String suffix = url.substring(url.lastIndexOf(".")+1);
           	if(isMP3(suffix)){
           		 Intent intent = new Intent("android.intent.action.VIEW");
    			 intent.setDataAndType(Uri.parse(url), "audio/*");
    			 mContext.startActivity(intent);
           	}else if(isMP4(suffix)){
           		 Intent intent = new Intent("android.intent.action.VIEW");
    			 intent.setDataAndType(Uri.parse(url), "video/*");
    			 mContext.startActivity(intent);
           		 
           	}else if(isFile(suffix)){
           		Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
           		mContext.startActivity(intent); 
           	}else{
				Intent intent = new Intent(mContext, Html5DialogActivity.class);
				intent.putExtra(Html5DialogActivity.URL, url);
				mContext.startActivity(intent);
           	}
        	bRet =  true;
        }
        return bRet;
    }
    private boolean isServerPage(String url){
    	if(url == null){
    		return false;
    	}
    	// Bundled asset pages count as server pages.
    	if(url.startsWith("file:///android_asset/")){
    		return true;
    	}
    	String host = Uri.parse(url).getHost();
    	String serverHost = Uri.parse(mServerIP).getHost();
    	// The question bank's pages come from the library server, which may stand on another host.
    	String libraryHost = Uri.parse(mSp.getString("library_server_url", "")).getHost();
    	// A URL with no host never matches.
    	return host != null && (host.equalsIgnoreCase(serverHost) || host.equalsIgnoreCase(libraryHost));
    }
    private boolean  isMP3(String suffix){
    	return suffix!=null && (suffix.equals("mp3") || suffix.equals("MP3"));
    }
    private boolean  isMP4(String suffix){
    	return suffix!=null && (suffix.equals("mp4") || suffix.equals("MP4"));
    }
    private boolean isFile(String suffix){
    	return suffix!=null && ( suffix.equals("pptx") || suffix.equals("ppt") 
    			|| suffix.equals("doc") || suffix.equals("docx")
    			|| suffix.equals("xls") || suffix.equals("xlsx")
    			|| suffix.equals("pdf"));
    }

}
