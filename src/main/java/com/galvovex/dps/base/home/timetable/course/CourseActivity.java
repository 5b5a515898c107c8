/*
 * Shows one course's detail screen: tab buttons sit above a shared frame that swaps between an
 * HTML5 web view (outline, homework, test), a teaching-resource grid and a material view, the last
 * two built on first use. onCreate reads intent extras and stored login data before building
 * views, and it builds the click listener before initEvents attaches it to the buttons. Each tab
 * click restores the old button's normal icon from repalceImage and hides viewSelect. The tab's
 * branch then highlights its own button, records that button's normal icon, and the new viewSelect
 * is shown. Back and the return button destroy the web view and finish.
 */
package com.galvovex.dps.base.home.timetable.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.base.home.timetable.course.material.MaterialView;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.CourseSQLiteData;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.Course;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.UriUtils;
import com.galvovex.dps.view.html5.OnlineHTML5WebView;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * 课程详细页面
 * 
 *
 */
public class CourseActivity extends AbsActivity {
	/**
	 * 课程名称
	 */
	private TextView mCourseName = null;
	/**
	 * 返回按钮
	 */
	private Button mIbRetrun = null;
	/**
	 * 显示书签按钮
	 */
	private ImageView mIbBookMark = null;
	/**
	 * 显示大纲按钮
	 */
	private ImageView mIbOutline = null;
	/**
	 * 显示教学资源按钮
	 */
	private ImageView mIbResource = null;
	/**
	 * 显示教材按钮
	 */
	private ImageView mIbMaterial = null;
	/**
	 * 显示测试按钮
	 */
	private ImageView mIbTest = null;
	/**
	 * 作业按钮
	 */
	private ImageView mIbHomework = null;

	/**
	 * 被选中的按钮
	 */
	private ImageView ibSelect = null;

	/**
	 * html5网页加载控件
	 */
	private OnlineHTML5WebView mWebView = null;
	/**
	 * Container returned by the web view and added to mFrameLayout; this, not the web view itself,
	 * is what gets hidden and shown when leaving or entering the web tabs.
	 */
	private FrameLayout mWebViewLayout;
	/**
	 * 当前显示的视图
	 */
	private View viewSelect = null;
	
	/**
	 * Content frame that ends up holding the web container plus the resource and material views
	 * once created; they stay attached and tab switches only change visibility.
	 */
	private FrameLayout mFrameLayout = null;
	
	/**
	 * 要替换的图片
	 */
	private int repalceImage = 0;

	/**
	 * 点击事件
	 */
	private View.OnClickListener click = null;

	/**
	 * 教材
	 */
	public MaterialView mMaterialView = null;

	private String serverIP;
	/**
	 * Login name, URI-encoded into the homework and test login URLs together with the password
	 * below.
	 */
	private String username;
	private String password;
	/**
	 * Course row for courseId; when null the outline page is not loaded and the material tab
	 * builds nothing.
	 */
	private Course courseInfo;
	private String courseId;
	private String coursename;
	/**
	 * Current user's ID, matched against authorization records when filtering the resource books.
	 */
	private String mUserID;
	
	/**
	 * Built on the first resource-tab click and reused afterwards.
	 */
	private TeachingResourceView mTeachingResourceView = null;
	
	/**
	 * Books for the resource grid; still null the first time the resource view is built, so the
	 * query runs then.
	 */
	private ArrayList<TextBook> mBooks = null;

	/**
	 * Textbook IDs split from the comma-separated intent extra; an empty extra still yields one
	 * empty ID.
	 */
	private String[] mTeachingResourceIDs = null;
	
	private SharedPreferences sp = null;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.course);
		
		// Order matters: initView shows coursename from initData, initEvents attaches the listener
		// created by initClickListener, and selectedTeachTarget needs both the web view and
		// courseInfo.
		initData();
		initView();
		initClickListener();
		initEvents();
		selectedTeachTarget();
	}

	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	    // Lets the web view re-lay itself out for the new orientation; skipped once the web view
	    // has been released.
	    super.onConfigurationChanged(newConfig);  
	    
	  //监听屏幕切换，切换webview的布局方式
	    if(mWebView != null){
	    	mWebView.switchHorizontalVertical();
	    }
	}  
	
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);        
        // Completes a file pick started from the web view: only request code 1 with a pending
        // upload callback is handled. A returned Uri is used directly, an OK result with no intent
        // falls back to the stored camera file, and media-store Uris whose file is missing are
        // replaced by null.
        if(requestCode == 1
			&& mWebView.getmUploadMessage() != null) {
        	Uri uri = null;
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            }
            // An OK result with no intent means no data came back, so the file at the web view's
            // stored camera path is used if it exists; the path is cleared either way.
            if (uri == null && intent == null && resultCode == RESULT_OK) {//生成不了缩略图时
                File cameraFile = new File(mWebView.getmCameraFilePath());
                if (cameraFile.exists()) {
                    // Uses the captured file and asks the media scanner to index it so it shows up
                    // in the gallery.
                    uri = Uri.fromFile(cameraFile);
                    //更新相册
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                mWebView.setmCameraFilePath("");
            } else if (mWebView.getmUploadMessage() != null && uri != null && uri.toString().contains("content://media/external")) {//图片在sd卡上找不到时
                File uriFile = new File(UriUtils.getRealPathFromURI(this, uri));
                if (!uriFile.exists()) {
                    MyAlertMessage.showToast("SD卡上没有该图片", this);
                    uri = null;
                }
            }
            // In every path of this branch the callback is answered, with null on cancel or
            // failure, and then cleared so the next chooser starts with a fresh one.
            mWebView.getmUploadMessage().onReceiveValue(uri);
            mWebView.setmUploadMessage(null);
        }
    }
    
    /**
     * Reads course_name, courseId and the textbook ID list from the intent, loads the course row
     * and closes that database at once, then reads server address, credentials and user ID from
     * the "data" preferences, each defaulting to empty. The ID extra must be present because it is
     * split on commas: "a,b" gives two IDs.
     */
    private void initData() {
    	
    	coursename = getIntent().getStringExtra("course_name");
        courseId = getIntent().getStringExtra("courseId");
        mTeachingResourceIDs = getIntent().getStringExtra("teaching_resource_textbook_ids").split(",");
        
        CourseSQLiteData courseData = new CourseSQLiteData(this);
        this.courseInfo = courseData.getCourse(courseId);
        courseData.close();
        
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        serverIP = sp.getString("serverIP", "");
    	username = sp.getString("user_name", "");
    	password = sp.getString("user_password", "");
    	mUserID = sp.getString("user_id", "");
	}

	/**
	 * The return button and the five tabs share one listener that dispatches on view ID, so it
	 * must already exist here.
	 */
	public void initEvents() {
		mIbRetrun.setOnClickListener(click);
		mIbOutline.setOnClickListener(click); // 显示大纲
		mIbResource.setOnClickListener(click); // 显示教学资源
		mIbMaterial.setOnClickListener(click); // 显示教材
		mIbTest.setOnClickListener(click); // 显示测试
		mIbHomework.setOnClickListener(click); // 显示作业
	}

	/**
	 * Finds the header and tab views, shows the course name and creates the web view, adding its
	 * container layout to the content frame.
	 */
	private void initView() {
		mCourseName = (TextView) findViewById(R.id.tvCourseName);

		mIbRetrun = (Button) findViewById(R.id.ibRetrun);
		mIbBookMark = (ImageView) findViewById(R.id.ibBookMark);
		mIbOutline = (ImageView) findViewById(R.id.ibOutline);
		mIbResource = (ImageView) findViewById(R.id.ibResource);
		mIbMaterial = (ImageView) findViewById(R.id.ibMaterial);
		mIbTest = (ImageView) findViewById(R.id.ibTest);
		mIbHomework = (ImageView) findViewById(R.id.ibHomework);

		mFrameLayout = (FrameLayout) findViewById(R.id.flContent);
		mCourseName.setText(coursename);
		
		mWebView = new OnlineHTML5WebView(this);
		mWebViewLayout = mWebView.getLayout();
		mFrameLayout.addView(mWebViewLayout);
	}

    /**
     * Stops loading, detaches the web view from any parent, destroys it and nulls the field, so
     * lifecycle hooks and later calls skip it; repeat calls do nothing.
     */
    public void releaseWebView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            ViewGroup vg = (ViewGroup) mWebView.getParent();
            if (vg != null) {
                vg.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }
	
	/** 
	 * 
	 * @category 选择课程目标
	 *
	 */
	private void selectedTeachTarget() {
		
		// Outline page: @0 takes the server address for stylesheet and script paths, @1 to @3 take
		// the course's goals, key points and difficult points. For a serverIP of S,
		// "@0/public/js/jquery.js" becomes "S/public/js/jquery.js".
		String overview_template = "<!DOCTYPE HTML><html><head><meta charset=\"utf-8\"/></head><body>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" media=\"screen\" href=\"@0/public/js/plugin/media/mediaelementplayer.min.css\" />"
				+ "<style type=\"text/css\">#jxmbtext img,#jxzdtext img,#jxndtext img{max-width:96%;}video{width: 100%;height:100%;z-index: 0;position: relative;}</style>"
				+ "<script src=\"@0/public/js/jquery.js\"></script>"
				+ "<script src=\"@0/public/js/plugin/media/mediaelement-and-player.js\"></script>"
				+ "<div id=\"jxmb\"><span><h2 class=\"p0_18\">学习目标</h2></span><div class=\"textr\"></div><div id=\"jxmbtext\" class=\"mt30 p0_18\">@1</div></div>"
				+ "<div id=\"jxzd\"><span><h2 class=\"p0_18\">学习重点</h2></span><div class=\"textr\"></div><div id=\"jxzdtext\" class=\"mt30 p0_18\">@2</div></div>"
				+ "<div id=\"jxnd\"><span><h2 class=\"p0_18\">学习难点</h2></span><div class=\"textr\"></div><div id=\"jxndtext\" class=\"mt30 p0_18\">@3</div></div>"
				
				+ "<script>$('audio,video').mediaelementplayer({flashName:\"'.PROJECT_HOST.'/public/js/plugin/mediaflashmediaelement.swf\"});</script>"
				+ "</body></html>";
		
		overview_template = overview_template.replace("@0", serverIP);
		
		// Highlights the outline button by ID rather than by the clicked view, so this works on
		// first open from onCreate too; repalceImage keeps its normal icon for restoring when
		// another tab is chosen.
		ibSelect = (ImageView) findViewById(R.id.ibOutline);
		ibSelect.setImageResource(R.drawable.table_outline_s);
        ibSelect.setBackgroundColor(getResources()
                .getColor(R.color.lightwhite));
        repalceImage = R.drawable.table_outline;
        
        // Resets web history and the history controller before showing the outline, as the
        // homework and test tabs also do before loading their URLs.
        mWebView.clearHistory();
		mWebView.setHistoryControllerAvailable(false);
		mWebView.initHistoryControllerData();

		if (courseInfo != null) {
			// Replacements run in order, so goals text that itself contains @2 or @3 would be
			// substituted by the later calls.
			overview_template = overview_template.replace("@1", courseInfo.getTeaching_goals());
			overview_template = overview_template.replace("@2", courseInfo.getTeaching_important_points());
			overview_template = overview_template.replace("@3", courseInfo.getTeaching_difficult_points());

			mWebView.loadWebViewData(overview_template);
		}

		// Marks the web container as current even when no course row was found, so the click
		// handler hides and shows it the same way.
		viewSelect = mWebViewLayout;

	}
	
	/**
	 * Back leaves full-screen video first, then destroys the web view and finishes the activity
	 * rather than navigating back inside the page; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mWebView != null && mWebView.inCustomView())
            {
				// 退出全屏
                mWebView.hideCustomView();
            }
			//销毁webview
			this.releaseWebView();
			this.finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void initClickListener() {
		click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ibRetrun) {
					//销毁webview
					releaseWebView();
					finish();
				} else {
					
					// Returns the previously selected button to its normal icon and clears its
					// highlight; on the first click this is the outline button set by
					// selectedTeachTarget.
					if(ibSelect != null){
						
						// 设置背景图片
						ibSelect.setImageResource(repalceImage);
						ibSelect.setBackgroundColor(0);
					}
					
					// 下面布局的切换
					if (viewSelect != null) {
						viewSelect.setVisibility(View.INVISIBLE);
					}
					
					// 记录当前显示的按钮的ID值和被选中的按钮
					ibSelect = (ImageView) v;
					
					// Each case except the outline one highlights its button and stores its normal
					// icon in repalceImage, so the next click can restore it.
					switch (v.getId()) {
					// 显示大纲
					case R.id.ibOutline:
						selectedTeachTarget();
						break;
						
					// 显示教学资源
					case R.id.ibResource:
						ibSelect.setImageResource(R.drawable.table_resouce_s);
						ibSelect.setBackgroundColor(getResources()
								.getColor(R.color.lightwhite));
						repalceImage = R.drawable.table_resouce;
						
						// The resource view is created and added to the frame once; later visits
						// only make it visible again, and onLoad runs on every visit.
						if(mTeachingResourceView == null){
							if(mBooks == null){
								
								mBooks = getTeachingTextBooks();
							}else{
								
								mBooks = new ArrayList<TextBook>();
							}
							mTeachingResourceView = new TeachingResourceView(CourseActivity.this, mBooks);
							mFrameLayout.addView(mTeachingResourceView.getView());
						}else{
							mTeachingResourceView.getView().setVisibility(View.VISIBLE);
						}
						mTeachingResourceView.onLoad();
						viewSelect = mTeachingResourceView.getView();
						break;
					// 显示教材
					case R.id.ibMaterial:
						ibSelect.setImageResource(R.drawable.table_material_s);
						ibSelect.setBackgroundColor(getResources()
								.getColor(R.color.lightwhite));
						repalceImage = R.drawable.table_material;
						
						// The material view is built only when the course row exists; once built,
						// each visit calls onResume. With no course row viewSelect still points at
						// the view hidden above.
						if(mMaterialView != null){
						    mMaterialView.onResume();
						}else if(courseInfo != null){
						    mMaterialView = new MaterialView(CourseActivity.this, courseId, courseInfo.getMaterial_ids()
						            , courseInfo.getMaterialGroupIds());
						    mMaterialView.initViews();
						    mFrameLayout.addView(mMaterialView.getView());
						    mMaterialView.onResume();
						}
						if(mMaterialView != null){
							viewSelect = mMaterialView.getView();
						}
						break;
					// 显示作业
					case R.id.ibHomework:
						ibSelect.setImageResource(R.drawable.table_work_s);
						ibSelect.setBackgroundColor(getResources()
								.getColor(R.color.lightwhite));
						repalceImage = R.drawable.table_work;
						// Logs in through the server with encoded credentials and redirects to the
						// course's assignment page; for courseId 42 the URL ends with
						// /fromouter/1/id/42.
						StringBuilder aUrl = new StringBuilder();
						aUrl.append(serverIP);
						aUrl.append("/admin/auth/login?name=");
						aUrl.append(Uri.encode(username));
						aUrl.append("&password=");
						aUrl.append(Uri.encode(password));
						aUrl.append("&rediurl=");
						aUrl.append(serverIP);
						aUrl.append("/admin/textassignment/index/fromouter/1/id/");
						aUrl.append(courseId);

						if(mWebView != null){

							mWebView.clearHistory();
							mWebView.setHistoryControllerAvailable(false);
							mWebView.loadUrl(aUrl.toString());
							viewSelect = mWebViewLayout;
						}else{
							// Without a web view the click ends here, after the new button was
							// highlighted and the old view hidden.
							return;
						}
						break;
					// 显示测试
					case R.id.ibTest:
						ibSelect.setImageResource(R.drawable.table_test_s);
						ibSelect.setBackgroundColor(getResources()
								.getColor(R.color.lightwhite));
						repalceImage = R.drawable.table_test;
						// Same login-and-redirect pattern as the homework tab, but the redirect
						// targets the course's quiz page.
						StringBuilder url = new StringBuilder();
						url.append(serverIP);
						url.append("/admin/auth/login?name=");
						url.append(Uri.encode(username));
						url.append("&password=");
						url.append(Uri.encode(password));
						url.append("&rediurl=");
						url.append(serverIP);
						url.append("/admin/quiz/index/fromouter/1/id/");
						url.append(courseId);
						
						if(mWebView != null){

							mWebView.clearHistory();
							mWebView.setHistoryControllerAvailable(false);
							mWebView.loadUrl(url.toString());
							viewSelect = mWebViewLayout;
						}else{
							return;
						}
						break;
					default:
						break;
					}
					// Shows whichever view the branch chose; for an unmatched ID this re-shows the
					// view hidden above.
					viewSelect.setVisibility(View.VISIBLE);
				}
			}
		};
	}
	
	/**
	 * 
	 * @category 获取教学资源中可以看的教材
	 * @return
	 */
	private ArrayList<TextBook> getTeachingTextBooks(){
		
		// Keeps each ID that has an authorization record for mUserID and a textbook row, in list
		// order; duplicate IDs give duplicate entries, and with no IDs an empty list is returned.
		ArrayList<TextBook> books = new ArrayList<TextBook>();
		
		if(mTeachingResourceIDs != null && mTeachingResourceIDs.length != 0){
			
			TextBookSQLiteDatabase bookSQLiteDatabase = new TextBookSQLiteDatabase(CourseActivity.this);
			
			AuthorizeSQLiteDatabase authorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(CourseActivity.this);
			
			for (String bookID : mTeachingResourceIDs) {
				
				Authorize authorize = authorizeSQLiteDatabase.getAuthorizeByUserIDAndUUID(mUserID, bookID);
				
				if(authorize != null){
					
					TextBook book = bookSQLiteDatabase.queryByUuid(bookID);
					
					if(book != null){
						
						books.add(book);
					}					
				}
			}
			
			// Both databases stay open for the whole loop and are closed only after it.
			bookSQLiteDatabase.close();
			authorizeSQLiteDatabase.close();
		}
		
		return books;
	}
	
	@Override
	protected void onResume() {
		// Resumes the web view before the activity's own resume; skipped once it has been
		// released.
		if(mWebView != null){
			mWebView.onResume();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Pauses the web view before the activity pauses; skipped once it has been released.
		if(mWebView != null){
			mWebView.onPause();
		}
		super.onPause();
	}
}
