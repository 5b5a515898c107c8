/*
 * Shows one multimedia resource under a title bar. It picks the content view from the "type"
 * intent extra and loads it from the "filepath" extra. onCreate builds a picture view, an HTML5
 * web view, a PowerPointView, or an audio or video repeater, and adds it to the content frame. The
 * later lifecycle callbacks switch on the same type to pause, resume or release that view. For
 * audio and video, the shared CustomController saves its state into status on pause and gets it
 * back on resume. The activity also serves as the Idatebase that lists, adds and removes time
 * marks for the file in MarkSQLiteDatabase, keyed by user, book and path.
 */
package com.galvovex.dps.base.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPT;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.db.business.MarkSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.html5.HTML5WebView;
import com.galvovex.dps.view.plugins.ppt.PowerPointView;
import com.galvovex.dps.view.plugins.repeater.AudioRepeater;
import com.galvovex.dps.view.plugins.repeater.CustomController;
import com.galvovex.dps.view.plugins.repeater.Idatebase;
import com.galvovex.dps.view.plugins.repeater.VideoRepeater;

import java.io.File;
import java.util.List;

/**
 * 显示多媒体资源
 */
public class DisplayActivity extends AbsActivity implements Idatebase,
		OnClickListener {
	private final static String TAG = "DisplayActivity";
	
	/**
	 * Values of the "type" intent extra. onCreate builds a view only for picture, HTML, MPT, audio
	 * and video; WORD, EXCEL and PPT get no view there, so the frame stays empty.
	 */
	public static final int TYPE_MATERIAL_AUDIO = 101;
	public static final int TYPE_MATERIAL_VIDEO = 102;
	public static final int TYPE_MATERIAL_MPT = 103;
	public static final int TYPE_MATERIAL_PICTURE = 104;
	public static final int TYPE_MATERIAL_WORD = 105;
	public static final int TYPE_MATERIAL_EXCEL = 106;
	public static final int TYPE_MATERIAL_PPT = 107;
	public static final int TYPE_MATERIAL_HTML = 108;
	
	private TextView mTitleView;
	private Button mBackButton;
	private FrameLayout mFrameLayout;
	/**
	 * Content view made in onCreate. The HTML branches of onResume, onPause and onDestroy cast it
	 * back to HTML5WebView, so it must match mType.
	 */
	private View view = null;
	private android.widget.FrameLayout.LayoutParams params = null;
	
	private int mType = TYPE_MATERIAL_AUDIO;
	private String mFilePath;
	private String mTitle;
	private String mUserID;
	private String mBookID;
	private MarkSQLiteDatabase mMarkSQLiteDatabase = null;
	private CustomController controller = null;
	/**
	 * Playback state returned by controller.onPauseClicked and handed back to onResumeClicked. It
	 * is -1 on a fresh create, so the first onResume passes -1.
	 */
	private int status = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = -1;
		setContentView(R.layout.display_material);
		needNotification(false);
		
		mTitleView = (TextView) findViewById(R.id.title);
		mBackButton = (Button) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);
		mFrameLayout = (FrameLayout) findViewById(R.id.content);
		
		// Same "data" file that LoadingActivity writes "bookID" into.
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		// user_id falls back to null and bookID to "textbook". Together with mFilePath these form
		// the key for every mark query below.
		mUserID = sp.getString("user_id", null);
		mBookID = sp.getString("bookID", "textbook");
		mTitle = getIntent().getStringExtra("name");
		mType = getIntent().getIntExtra("type", -1);
		mFilePath = getIntent().getStringExtra("filepath");
		LogTag.i(TAG, "mTitle=" + mTitle + ", mType=" + mType + ", mFilePath=" + mFilePath);
		mTitleView.setText(mTitle);
		
		// A type with no case here, including the -1 used when the extra is missing, leaves view
		// and params null, and the block after the switch adds nothing.
		switch(mType){
		case TYPE_MATERIAL_PICTURE:
			view = new ImageView(this);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			((ImageView)view).setScaleType(ScaleType.CENTER_INSIDE);
			BitmapUtils.loadBitmapByPx(((ImageView)view),mFilePath);
			break;
		case TYPE_MATERIAL_HTML:
			view = new HTML5WebView(this);
			// Hardware acceleration is turned on for the window only for HTML content, before the
			// web view is attached.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, Gravity.CENTER);
			
			((HTML5WebView)view).setWebViewClient(new WebViewClient() {
				// Loading each link into the same view and returning true keeps navigation inside
				// this activity instead of handing the URL to another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			});
			((HTML5WebView)view).loadUrl("file://" + mFilePath);
			break;
		case TYPE_MATERIAL_MPT:
			// A missing file shows a short toast; the steps below run either way.
			checkFileExists(mFilePath);
			PPT entity = new PPT();
			entity.setPptPackageLoc(mFilePath);
			// The render area is a fixed box that does not depend on the screen size.
			entity.setBoundBox(new Box(0, 0, 500, 1000));
			view = new PowerPointView(this);
			((PowerPointView)view).setFullScreenEnable(false);
			((PowerPointView)view).initialize(entity);
			((PowerPointView)view).onRender();
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			break;
		case TYPE_MATERIAL_AUDIO:
			mFrameLayout.setBackgroundResource(R.drawable.audio_default_h);
			// The mark database and the controller are created at most once per instance and are
			// shared by the audio and video branches.
			if(mMarkSQLiteDatabase==null)mMarkSQLiteDatabase = new MarkSQLiteDatabase(this);
			if(controller == null)controller = new CustomController(this);
			controller.setSwitchFunction(false);
			// The activity itself fills both leading constructor arguments.
			view = new AudioRepeater(this, this, mFilePath);
			((AudioRepeater)view).setMediaController(controller);
			// Audio keeps the default artwork as the frame background and docks its controls at
			// the bottom, wrapping their height.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			break;
		case TYPE_MATERIAL_VIDEO:
			if(mMarkSQLiteDatabase==null)mMarkSQLiteDatabase = new MarkSQLiteDatabase(this);
			if(controller == null)controller = new CustomController(this);
			controller.setSwitchFunction(false);
			view = new VideoRepeater(this, this, mFilePath);
			((VideoRepeater)view).setMediaController(controller);
			// The controller starts hidden over the video; onPause hides it again.
			controller.hide();
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			break;
		}
		
		if(view != null){
			// addView throws if the view already has a parent, so any existing parent is detached
			// first.
			if (view.getParent() != null) {
				ViewGroup vg = (ViewGroup) view.getParent();
				vg.removeView(view);
			}
			view.setLayoutParams(params);
			mFrameLayout.addView(view);
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Types without a view or with a stateless view do nothing here; audio and video resume
		// from the status saved in onPause.
		switch(mType){
		case TYPE_MATERIAL_PPT:
			break;
		case TYPE_MATERIAL_HTML:
			((HTML5WebView)view).onResume();
			break;
		case TYPE_MATERIAL_MPT:
			break;
		case TYPE_MATERIAL_AUDIO:
			controller.onResumeClicked(null, status);
			break;
		case TYPE_MATERIAL_VIDEO:
			controller.onResumeClicked(null, status);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		switch(mType){
		case TYPE_MATERIAL_PPT:
			break;
		case TYPE_MATERIAL_HTML:
			((HTML5WebView)view).onPause();
			break;
		case TYPE_MATERIAL_MPT:
			break;
		case TYPE_MATERIAL_AUDIO:
			// The controller's current state is kept so the matching onResume can restore it.
			status = controller.onPauseClicked(null);
			break;
		case TYPE_MATERIAL_VIDEO:
			status = controller.onPauseClicked(null);
			controller.hide();
			break;
		}
	}

	/**
	 * Returns true when a file exists at path; otherwise shows a short toast and returns false.
	 */
	private boolean checkFileExists(String path){
		boolean flag = false;
		File file = new File(path);
		if(!file.exists()){
			Toast.makeText(this, "多媒体文件不存在。", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		switch(mType){
		case TYPE_MATERIAL_PPT:
			break;
		case TYPE_MATERIAL_HTML:
			((HTML5WebView)view).destroy();
			break;
		case TYPE_MATERIAL_MPT:
			break;
		case TYPE_MATERIAL_AUDIO:
			// Audio and video reset the controller and the HTML view is destroyed; the other types
			// hold nothing to release here.
			controller.reset();
			break;
		case TYPE_MATERIAL_VIDEO:
			controller.reset();
			break;
		}
	}
	
/***************************** 多媒体资源批注信息获取 **************************************/
	@Override
	public List<String> getMarkListFromDB() {
		// Marks for this file are looked up under page -1, the same page number that
		// insertMarkFromDB and deleteMarkFromDB write, so all three must agree on it.
		return mMarkSQLiteDatabase.getMarkByFilePath(mUserID, mBookID, -1, mFilePath);
	}

	@Override
	public void deleteMarkFromDB(String msec) {
		// Deletion builds a record with the same user, book, path, type, page and share state as
		// an insert, with the mark position as meta, but with no id set.
		EducationRecord r = new EducationRecord();
		r.setUserId(mUserID);
		r.setBookId(mBookID);
		r.setFilePath(mFilePath);
		r.setRecordType(EducationRecordUtil.VIDEO_OR_AUDIO_MARK_TYPE);
		r.setPageNum(-1);
		r.setShareState(0);
		r.setMeta(msec);
		mMarkSQLiteDatabase.deleteMark(r);
	}
	
	@Override
	public void insertMarkFromDB(String msec) {
		EducationRecord r = new EducationRecord();
		// The id is the insert time in milliseconds as a decimal string; meta stores the mark
		// position msec as given by the caller.
		r.setId(String.valueOf(System.currentTimeMillis()));
		r.setUserId(mUserID);
		r.setBookId(mBookID);
		r.setFilePath(mFilePath);
		r.setRecordType(EducationRecordUtil.VIDEO_OR_AUDIO_MARK_TYPE);
		r.setPageNum(-1);
		r.setShareState(0);
		r.setMeta(msec);
		mMarkSQLiteDatabase.InsertMark(r);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, so any click here closes the
		// activity.
		this.finish();
	}
}
