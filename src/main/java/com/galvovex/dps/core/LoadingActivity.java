/*
 * Shows a splash screen with a progress spinner while a book opens, then hands over to
 * OpenFlowActivity. onCreate builds the layout in code and records the "bookID" extra into the
 * statistics fields and the "data" preferences. It then prepares the intent for the next screen
 * and posts mRunnable on mHandler. The handler is created on the main thread, so mRunnable runs
 * there after onCreate returns. mRunnable loads the book's name, journal data and glossary, then
 * sends HAS_FINISHED, and the handler starts the prepared intent and finishes. onDestroy frees the
 * splash views and drops the runnable if it has not run yet.
 */
package com.galvovex.dps.core;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.journal.model.VocWord;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.db.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.word.Word;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.view.glossary.ParseGlossary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends AbstractActivity {
	private final String TAG = "MainActivity";

	private Context context;
	/** 问候进度条 */
	private ProgressBar mStartupProgressBar;

	private TextView loadingText;
	private RelativeLayout mainLayout;

	private RelativeLayout.LayoutParams progressBarLayout;
	private RelativeLayout.LayoutParams textLayout;

	/**
	 * Id given to the progress bar so the loading text can be placed below it.
	 */
	private int progressBarID = 0x00000001;
	
	 /**
	  * Set again in every onCreate; held in a static field so it can be read without an instance.
	  */
	 public static WifiManager wifi;
	 
	 private SharedPreferences sp;

	 private String bookname;
	
	 /**
	  * Runs on the main thread. On HAS_FINISHED it starts the intent built in onCreate and closes
	  * this screen. The intent is created before mRunnable is posted, so it is set by the time
	  * this message arrives.
	  */
	 private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HAS_FINISHED:{
						Log.i("AAAA","  has finish  ="+(intent==null));
						startActivity(intent);
				        finish();
				        break;
					}
				}
			}
	 };
    
    private Intent intent;

	private static final int HAS_FINISHED = 1;
	private static final int RUNNING = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = LoadingActivity.this;
		
		mainLayout = new RelativeLayout(getApplicationContext());
		
		InputStream cfgInputStream;
		boolean judge = judgeTheORIENTATION();
		// Landscape, and any other orientation that is not portrait, picks the horizontal welcome
		// image; portrait picks the vertical one.
		if (judge) {
			cfgInputStream = this.getResources().openRawResource(R.drawable.kernel_ic_welcome_h);
		} else {
			cfgInputStream = this.getResources().openRawResource(R.drawable.kernel_ic_welcome_v);
		}
	
		mainLayout = new RelativeLayout(getApplicationContext());
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 2 decodes every second pixel in each direction. A 1600x1200 image becomes
		// 800x600, a quarter of the memory.
		opts.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeStream(cfgInputStream, null, opts);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		try {
			cfgInputStream.close();
		} catch (IOException e) {
			LogTag.i(TAG, e.getMessage());
		}
		bitmapDrawable.setCallback(null);

		// Drawing caches are turned off on the layout and its children, so no cached bitmap copy
		// of the large background is kept.
		mainLayout.setDrawingCacheEnabled(false);
		mainLayout.setAlwaysDrawnWithCacheEnabled(false);
		mainLayout.setWillNotCacheDrawing(true);
		mainLayout.setBackgroundDrawable(bitmapDrawable);

		mStartupProgressBar = new ProgressBar(this);
		progressBarLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		mStartupProgressBar.setLayoutParams(progressBarLayout);
		mStartupProgressBar.setId(progressBarID);
		mStartupProgressBar.setDrawingCacheEnabled(false);
		mStartupProgressBar.setWillNotCacheDrawing(true);

		loadingText = new TextView(getApplicationContext());
		textLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textLayout.addRule(RelativeLayout.BELOW, progressBarID);
		loadingText.setLayoutParams(textLayout);

		loadingText.setText("正在加载...");
		loadingText.setTextColor(Color.WHITE);
		loadingText.setDrawingCacheEnabled(false);
		loadingText.willNotCacheDrawing();
		
		mainLayout.addView(mStartupProgressBar);
		mainLayout.addView(loadingText);
		setContentView(mainLayout);

		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String bookID = getIntent().getStringExtra("bookID");
		
		// The statistics fields are reset for this book: start and last update are both now, and
		// the duration is zero before readResourceInfo receives them.
		DurationStatistisUtil.bookId = bookID;
		DurationStatistisUtil.resourceStartTime = System.currentTimeMillis();
		DurationStatistisUtil.resourceUpdateTime = DurationStatistisUtil.resourceStartTime;
		DurationStatistisUtil.resourceDureation = 0;
		DurationStatistisUtil.readResourceInfo(DurationStatistisUtil.resourceStartTime,
				DurationStatistisUtil.resourceUpdateTime,
				0L, bookID);

		intent = new Intent(LoadingActivity.this, OpenFlowActivity.class);
		intent.putExtra("bookID", bookID);
		intent.putExtra("statusBarHeight",DPSApplication.statusBarHeight);
        
		// bookID is written to the "data" file. initData reads it back as openedBookId, and
		// DisplayActivity reads it as mBookID.
		sp = this.getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor eidt = sp.edit();
		eidt.putString("bookID", bookID);
		eidt.commit();
		
		// Posting defers the loading work until after onCreate returns, but it still runs on the
		// main thread, which stays busy while initData works.
		mHandler.post(mRunnable);
		
	}

	private Runnable mRunnable = new Runnable(){
			
			// initData completes before HAS_FINISHED is queued, so the next screen opens only
			// after loading ends.
			public void run() {
				initData();
				Message msg = new Message();
				msg.what = HAS_FINISHED;
				mHandler.sendMessage(msg);
			}
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
		android.os.Process.killProcess(getTaskId());
		// Removing the callbacks stops mRunnable if it has not run yet; afterwards both fields are
		// null.
		if(mHandler!=null&&mRunnable!=null){
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
			mHandler = null;
		}
	}

	/**
	 * 释放加载界面的视图资源
	 */
	public void releaseResources() {
		// Logs the heap in use, then detaches and releases the splash views. The progress bar and
		// text view are set to null, so this can run only once per instance.
		LogTag.i(TAG, "total-free=" + used());

		mainLayout.removeAllViews();
		AndroidUtils.releaseResourceOfViewBG(mainLayout);

		mStartupProgressBar.destroyDrawingCache();
		mStartupProgressBar = null;

		loadingText.setText(null);
		loadingText.destroyDrawingCache();
		loadingText = null;
	}

	/**
	 * Returns false only for ORIENTATION_PORTRAIT; landscape, square and undefined all count as
	 * horizontal.
	 */
	public boolean judgeTheORIENTATION() {
		boolean isHorizontal = true;
		int currentOrientation = this.getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)// 垂直
			isHorizontal = false;
		return isHorizontal;
	}

	protected void initData() {
		prepareSupportForGlossaryToSDcard();
	}

	/**
	 * Everything below runs inside one try. An exception at any step, such as a missing FILEDATA
	 * extra, is logged and skips the remaining steps, including the final commit of the glossary
	 * flag.
	 */
	private void prepareSupportForGlossaryToSDcard() {
		try {
			String bookpath = getIntent().getStringExtra("FILEDATA");
			// The book uuid is the last path segment: "/sdcard/books/abc" gives "abc". With no
			// slash, lastIndexOf returns -1 and the whole string is used.
			String bookid = bookpath.substring(bookpath.lastIndexOf("/") + 1);
			TextBookSQLiteDatabase textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);

			try {
				TextBook textBook = textBookSQLiteDatabase.queryByUuid(bookid);
				bookname = textBook.getBookName();
			} finally {
				// The textbook database is closed even when the lookup throws.
				textBookSQLiteDatabase.close();
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("book_name", bookname);
			editor.commit();
			
			DPSApplication.excutionService.loadJournalData(new File(
					getIntent().getStringExtra("FILEDATA")));
			// Reads back the bookID that onCreate committed, so the glossary is stored under the
			// intent's bookID rather than the uuid above.
			String openedBookId = sp.getString("bookID","UnknowBookId");

			ArrayList<VocWord> vocWordList = DPSApplication.excutionService
					.getVocabularys(new File(getIntent().getStringExtra(
							"FILEDATA")));
			if (vocWordList != null) {
				editor.putBoolean("glossary_has_load", true);
				GlossarySQLiteDatabase glossarySQLiteDatabase = new GlossarySQLiteDatabase(
						getApplicationContext());
				List<Word> wordList = glossarySQLiteDatabase
						.getWordsByBookNameAndUser(openedBookId, "0");
				// Words are parsed and saved only when the database returns an empty list for this
				// book and user "0", so reopening a book does not add them twice. A null list also
				// skips saving.
				if (wordList != null && wordList.isEmpty()) {
					ParseGlossary parseGlossary = new ParseGlossary(
							LoadingActivity.this);
					parseGlossary.saveWords(vocWordList, openedBookId);
				}
				glossarySQLiteDatabase.close();
			} else {
				editor.putBoolean("glossary_has_load", false);
			}
			// Commits the glossary_has_load flag set in either branch.
			editor.commit();
		} catch (Exception e) {
			LogTag.i(TAG, e.getMessage());
		}
	}



	/**
	 * Formats the system-wide available memory, not this process's, as a readable size.
	 */
	private String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);

		return Formatter.formatFileSize(context, mi.availMem);
	}

	/**
	 * Heap in use by this process is total minus free; 32 MB total with 8 MB free gives 24 MB.
	 */
	private String used() {
		final Runtime runtime = Runtime.getRuntime();
		long total = runtime.totalMemory();
		long free = runtime.freeMemory();
		return Formatter.formatFileSize(this, total - free);
	}
	
}
