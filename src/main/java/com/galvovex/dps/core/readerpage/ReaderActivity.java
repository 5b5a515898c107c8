/*
 * Hosts the textbook reader: it sets the screen orientation from the journal's page direction,
 * builds a paging ReaderPageView inside a FrameLayout with a floating button bar and menu button,
 * and keeps the current page index across page changes, saved state and exit. While it is resumed
 * it registers a ReadPageReceiver and, depending on the user type in DPSApplication, replays
 * classroom states held by Client (blank, lock, mute, capture, pending page jump for students,
 * screen broadcast for teachers). onPause undoes those states and drops the receiver, so onResume
 * has to build and register a fresh one each time. It can also show a new-message badge whose
 * count is loaded by a background task.
 */
package com.galvovex.dps.core.readerpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.broadcast.AbsLocalReceiver;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.annotation.AnnotationViewHandler;
import com.galvovex.dps.view.controlpanel.GeneralButtonBar;
import com.galvovex.dps.view.controlpanel.GeneralButtonEventForRA;
import com.galvovex.dps.view.controlpanel.GeneralButtonMoveBtn;
import com.galvovex.dps.view.controlpanel.service.SyncDataService;
import com.galvovex.dps.view.eduactionrecord.adapter.ScrollPageCallBack;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.menu.PageMenu;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.message.MessageActivity;
import com.galvovex.dps.view.notewidget.INoteWidgetChanged;
import com.galvovex.dps.view.notewidget.NoteWidgetElementView;
import com.galvovex.dps.view.notewidget.NoteWidgetView;
import com.galvovex.dps.view.plugins.common.IGeneralBtnEventListener;
import com.galvovex.dps.view.plugins.common.IPageViewEventListener;
import com.galvovex.dps.view.plugins.magicpic.MagicpicViewManager;
import com.tianditu.android.maps.MapActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReaderActivity extends MapActivity implements BookMarkView.MarkListener,IPageViewEventListener{
	
	private static final String TAG = "ReaderActivity";
	
	/**
	 * Assigned in onCreate and again in onResume, and returned by getInstance so other code can
	 * reach the open reader.
	 */
	public static ReaderActivity mReaderActivity = null;
	
	/**
	 * Zero-based index of the page on screen. pageChanged updates it, onSaveInstanceState stores
	 * it, and the previous/next buttons and exit read it.
	 */
	public int currentPagerIndex;// ViewPager中的Index
	
	private ReaderPageView readerPageView;
	
	private String userID;
	
	private JournalService journalService; 
	
	private boolean initRotateTipView; 
	
	private boolean isPortrait = true;
	
	/**
	 * True only between onResume and onPause, so it reports whether a reader is in the foreground.
	 */
	public static boolean IS_READING_BOOK = false;
	
	private SharedPreferences sp;
	
	public PageMenu mPageMenu;
	
	private String bookID;
	
	private Context mContext;
   
    private FrameLayout parentLayout;
    
    private final String BAIDU_MAP_API_KEY = "YOUR_MAP_API_KEY";
    //记事本控件
    private NoteWidgetView noteWidgetView = null;
    /** The panel's buttons, whose laser pen the bottom menu's pen uses too. */
    private PageTopMenu.ButtonOnClick panelEvent;
    //定义手势检测器实例
    private GestureDetector gestureDetector = null;
    //通用按钮栏
    public GeneralButtonBar mGeneralButtonBar;
	/**
	 * Every listener in this list is called, in insertion order, by notifyAllIGBElist with the
	 * same flag.
	 */
	private List<IGeneralBtnEventListener> mIGBElist = new ArrayList<IGeneralBtnEventListener>();
	//快速隐藏菜单栏按钮
	private GeneralButtonMoveBtn mMenuBtn;
	private ReadPageReceiver mReceiver = null;
	/**
	 * Message 1 drives the teacher's screen broadcast. While the broadcast state is on, it sends
	 * receiver command 17 and schedules itself again after 2500 ms. Once the state is off, it
	 * sends command 17 one last time and stops rescheduling.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				if(Client.getTeacherScreenBroadcastState()){
					mReceiver.sendCommand(17,ReaderActivity.this,null);
					mHandler.sendEmptyMessageDelayed(1, 2500);
				}else{
					mReceiver.sendCommand(17,ReaderActivity.this,null);
				}
			}
		};	
	};
	//新消息提醒
	private FrameLayout mMessageView;
	private TextView messageTextView;
	/**
	 * Set on each onResume from the "message_server_is_open" preference, where only the string "1"
	 * turns the badge on.
	 */
	private boolean mIsNeedMessage;
	private Cover mCover;
	public boolean isHideAnnotationView;
	public FrameLayout getParentLayout() {
		return parentLayout;
	}

	public int getCurrentPagerIndex() {
		return currentPagerIndex;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTag.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mReaderActivity = this;
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// 使支持透明背景
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mContext = this;
		journalService = DPSApplication.engine.getJournalService();
		// Case 0 locks the screen to portrait and case 1 to landscape. Case 2 follows the device's
		// current orientation. If the device reports neither orientation, isPortrait keeps its
		// default of true. Any other value leaves the sensor orientation set just above.
		int pageDirection = journalService.getPageDirection();
		
    	switch (pageDirection) {
		case 0: //书籍是竖向的，手机屏幕方向锁定竖屏
			isPortrait = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		case 1://书籍是横向的，手机屏幕方向锁定横屏
			isPortrait = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
    	case 2://期刊横竖向都支持，获取手机当前方向，自适应
    		if(AndroidUtils.isOrientationLandscape(this)) {
    			isPortrait = false;
    		} else if(AndroidUtils.isOrientationPortrait(this)) {
    			isPortrait = true;
    		}
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
    	}
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);		
		// A saved state wins over the launch intent, so after a recreation the reader returns to
		// the page it was on and not the one it was started with. Both sources default to page 0.
		if(savedInstanceState!=null){
			currentPagerIndex = savedInstanceState.getInt("pagerIndex",0);
		}else{
			currentPagerIndex = getIntent().getIntExtra("pagerIndex", 0);
		}
		// Copied into the shared static before initReaderPageView creates the page view.
		ReaderPageView.PAGE_NUM_INDEX = currentPagerIndex;
		userID = sp.getString("user_id", null);
		bookID = sp.getString("bookID", null);
		// The cover is fetched for the orientation chosen above, so it has to come after the
		// switch.
		mCover = journalService.getCover(isPortrait);
		initReaderPageView();
		// The menu is created after initReaderPageView. That is why doubleTapListener checks
		// mPageMenu for null before toggling it.
		mPageMenu = new PageMenu(this,mCover);
		mPageMenu.setAllButtonClick(btnOnClick);
     
		EducationRecordNotifyDialog.getInstance(this);
		EducationRecordNotifyDialog.setAlive(true);
	}
	
	public static ReaderActivity getInstance(){
		return mReaderActivity;
	}

	public String getBookID() {
		return bookID;
	}
	
    public void setBookID(String bookID) {
		this.bookID = bookID;
	}
    
    
    public List<IGeneralBtnEventListener> getmIGBElist() {
		return mIGBElist;
	}
    
    public void notifyAllIGBElist(boolean flag){
    	 int num = mIGBElist.size();
    	 for(int i = 0;i<num;i++){
    		 mIGBElist.get(i).generalButtonClick(flag);
    	 }
     }
    
	@Override
	protected void onResume() {
		super.onResume();
		// onPause sets mReceiver to null, so each resume normally builds a new receiver here
		// before registering it for both local actions.
		if(mReceiver == null){
			mReceiver = new  ReadPageReceiver(this);
		}
		
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction("com.galvovex.dps.activity.absActivity.loacl_receiver");
		mfilter.addAction(ReadPageReceiver.ACTION_READ_PAGE_RECEIVER_ACTION);
		registerReceiver(mReceiver, mfilter);
		
		IS_READING_BOOK = true;
		mReaderActivity = this;
	
		if(DPSApplication.mUserType.equals("student")){
			// Flag 5 hides the hidden-menu area and the move button and closes every grid item.
			// Flag 6 brings the button back and reopens the menus only if the button was left in
			// its shown state.
			mReceiver.setOnMessageChangedListener(new AbsLocalReceiver.IMessageChangedListener() {
				@Override
				public void messageChanged(int flag) {
					if(flag == 5){
						mGeneralButtonBar.showHideHideMenus(false);
						mMenuBtn.setVisibility(false);
						mGeneralButtonBar.getmGridview().closeAll();
					}else if(flag == 6){
						mMenuBtn.setVisibility(true);
						if(mMenuBtn.isShowHideMenus()){
							mGeneralButtonBar.showHideHideMenus(true);
						}
					}
				}
			});
			//黑屏
			if(Client.isStudentBlackScreen()){
				mReceiver.sendCommand(1,this,null);
			}
			//锁屏
			if(Client.isStudentLocked()){
				//老师已发出指令，但还没有回去执行老师的提醒
				if(Client.getUnHandlerMsg()!=null){
					com.galvovex.dps.core.broadcast.msg.Message unHandlerMsg=Client.getUnHandlerMsg();
					//判断是否为当前打开的教材
					if(bookID.equals(unHandlerMsg.getTextbookID())&&IS_READING_BOOK){
						Intent intent = new Intent(ReadPageReceiver.ACTION_READ_PAGE_RECEIVER_ACTION);
						intent.putExtra(ReadPageReceiver.COMMAND_SCROLL_TO_PAGE, unHandlerMsg.getPageNum());
						sendBroadcast(intent);
						Client.setStudentLocked(true);
					}else{
						//没有打开教材
						try {
							TextBookSQLiteDatabase mTextBookSQLiteDatabase=new TextBookSQLiteDatabase(this);
							// The textbook's local file name comes from the sync database, keyed
							// by textbook ID and user ID, and is joined to the fixed downloads
							// folder.
							String path="/mnt/sdcard/FounderClass/downloads"+File.separator+
									mTextBookSQLiteDatabase.getSyncTextBookLocalName(unHandlerMsg.getTextbookID(),userID);
							mTextBookSQLiteDatabase.close();
							File f=new File(path);
							//教材是否在本地
							if(f.exists()){
								//打开老师选择的教材并跳到老师那一页
								DPSApplication.excutionService.loadJournalData(new File(path));
								// Saving the new bookID before relaunching lets the new instance's
								// onCreate read the teacher's textbook from preferences.
								sp.edit().putString("bookID", unHandlerMsg.getTextbookID()).commit();
								// getInstance returns this activity, because onResume has just
								// assigned it. Finishing it before starting the new reader leaves
								// only one reader in the task.
								Activity activity=ReaderActivity.getInstance();
								if(activity!=null){
									activity.finish();
								}
								Intent toReader = new Intent(this, ReaderActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("pagerIndex", unHandlerMsg.getPageNum());
								toReader.putExtra("bookID", unHandlerMsg.getTextbookID());
								toReader.putExtras(bundle);
								toReader.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(toReader);
							}else{
								Toast.makeText(this, "老师要上教材《"+unHandlerMsg.getTextbookName()+"》了，赶快从云端书架上下载吧！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Cleared whatever the branch above did, so a pending teacher message is acted
					// on only once.
					Client.setUnHandlerMsg(null);
				}
				Client.setStudentLocked(true);
				mReceiver.sendCommand(5,this,null);
			}
			//禁音
			if(Client.isStudentIsMuted()){
				mReceiver.sendCommand(3,this,null);
			}
			//截屏
			if(Client.studentNeedForScreen()){
				mReceiver.sendCommand(12,this,null);
			}
		}else if(DPSApplication.mUserType.equals("teacher")){
			if(Client.getTeacherScreenBroadcastState()){
				mHandler.sendEmptyMessage(1);
			}
		}
		// Forwards the resume to the page on screen, if the pager has created one.
		if(readerPageView.getCurrentReaderLayout()!=null){
			readerPageView.getCurrentReaderLayout().onResume(); // 激活ViewPager的onResume
		}
		LogTag.i(TAG, "onResume");
		if (mPageMenu != null && mPageMenu.isShow()) {
			mPageMenu.close();
		}
		mGeneralButtonBar.getmGridview().update();
		mIsNeedMessage = sp.getString("message_server_is_open", "0").equals("1");
		if(mIsNeedMessage) {
			if(mMessageView == null) {
				mMessageView = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.notify_message_tip, null);
				initMessageView();
			}
			// A new AsyncTask is made on each resume, because an AsyncTask instance can be
			// executed only once.
			LoadMessageNum loadMessageNum = new LoadMessageNum();
			loadMessageNum.execute(userID);
		} 
	}

	/**
	 * Pins the badge to the bottom-right corner over the existing content. Tapping it opens
	 * MessageActivity. The count TextView is looked up once and kept in messageTextView.
	 */
	private void initMessageView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mMessageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReaderActivity.this, MessageActivity.class);
				startActivity(i);
			}
		});
		addContentView(mMessageView, params);
		messageTextView = (TextView) mMessageView.findViewById(R.id.notify_message_tip_count);
	}

	private void updateMessageCount(int num) {
		// A count of 0 makes the number INVISIBLE, which still keeps its layout space. Any other
		// count is shown as its decimal text, so 3 shows "3".
		if(num != 0) {
			messageTextView.setVisibility(View.VISIBLE);
			messageTextView.setText(new StringBuilder().append(num).toString());
		} else {
			messageTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Counts new messages for a user ID off the main thread and passes the result to
	 * updateMessageCount on the main thread.
	 */
	public class LoadMessageNum extends AsyncTask<String, Void, Integer>{
		
		private String serverIP;
		
		@Override
		protected void onPreExecute() {
			// The server address is read on the UI thread before doInBackground runs. An unset
			// value becomes the empty string.
			serverIP = sp.getString("serverIP", "");
		}

		@Override
		protected Integer doInBackground(String... params) {
			// A null or empty user ID returns 0 without any network call, which hides the badge.
			if(params[0] == null || params[0].equals("")) {
				return 0;
			}
			String URL = new StringBuilder(serverIP).append("/api?method=getNewMessage").toString();
			LearningCenterUtils mCenterUtils = new LearningCenterUtils(mContext);
			return mCenterUtils.getNewMessageNum(URL, params[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			updateMessageCount(result);
		}
		
	}

	/**
	 * Starts the repeating command-17 loop in mHandler.
	 */
	public void startScreenBroadcast(){
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Drops any pending repeat and sends message 1 once right away. Once the broadcast state is
	 * off, that run sends command 17 a final time without rescheduling.
	 */
	public void cancelScreenBroadcast(){
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessage(1);
	}

	public void scrollPage(int item){
		readerPageView.scrollPage(item, null);
	}
	
	public void scrollPageCallBack(int item,ScrollPageCallBack callBack){
		readerPageView.scrollPage(item, callBack);
	}
	
	public ReaderLayout getReaderLayout(){
		return readerPageView.getCurrentReaderLayout();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		if (Client.isStudentLocked()) {
			Toast.makeText(this, "您已被老师锁定屏幕了！", Toast.LENGTH_LONG).show();
			result = true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			if(Client.getTeacherLocked()){
				Intent service = new Intent(this, BroadcastService.class);  
				service.putExtra("broadcast_service", BroadcastCommand.TEACHER_UNLOCK_SCREEN.ordinal());
				startService(service);
				Toast.makeText(this, "已解除锁屏！", Toast.LENGTH_LONG).show();
			}
			exit();
			result = true;
		}
		return result;
	}

	/**
	 * Passes the current zero-based page index back to OpenFlowActivity before finishing.
	 */
	private void exit() {
		Intent intent = new Intent(this,OpenFlowActivity.class);
		intent.putExtra("pagerIndex", currentPagerIndex);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * 初始化ReaderPagView并添加到布局中
	 */
	private void initReaderPageView() {
		readerPageView = new ReaderPageView(this, journalService, isPortrait);
		    
		//设置双击监听器
		readerPageView.setOnDoubleTapListener(doubleTapListener);
		readerPageView.initialize();
		
		readerPageView.setDrawingCacheEnabled(false);
		readerPageView.setWillNotDraw(false);
		readerPageView.setCurrentPagerIndex(currentPagerIndex);
		readerPageView.setCurrentItem(currentPagerIndex); // 调到之前读到的页
		readerPageView.setOnPageChangedListener(pageChanged);
		// Returning true while the student is locked consumes touches on the pager, so pages
		// cannot be swiped.
		readerPageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//学生被锁屏时拦截触摸事件
				return Client.isStudentLocked();
			}
		});
		parentLayout = new FrameLayout(getApplicationContext());
		
		FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);  
		// FrameLayout draws children in the order they are added, so the page view sits at the
		// bottom and the button bar and move button float above it.
		parentLayout.addView(readerPageView, readerPageView.getViewPagerLayoutParams());
		
		AndroidUtils.setRate(mContext);
		
		mGeneralButtonBar = new GeneralButtonBar(this);
		parentLayout.addView(mGeneralButtonBar);
		mMenuBtn=new GeneralButtonMoveBtn(mContext, mGeneralButtonBar);
		mGeneralButtonBar.setMenuBtn(mMenuBtn);
		parentLayout.addView(mMenuBtn);
		// The same button handler serves the bar and, through btnOnClick's laser-pen case, the
		// page menu.
		panelEvent = new GeneralButtonEventForRA(mContext, parentLayout,readerPageView,mGeneralButtonBar,mMenuBtn).getBtnEvent();
		mGeneralButtonBar.setButtonOnClick(panelEvent);
		this.setContentView(parentLayout, parentParams);
	}

     
	//拦截事件处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		LogTag.i(TAG, "dispatchTouchEvent dispatchTouchEvent");
		if (Client.isStudentLocked()) {
			LogTag.i(TAG, "dispatchTouchEvent isStudentLocked");
			result = true;
		}else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogTag.i(TAG, "onStart");
		// While initRotateTipView is false, the pager is moved to its own page index with a smooth
		// scroll each time the activity starts.
		if(!initRotateTipView) {
			readerPageView.setCurrentItem(readerPageView.getPageIndex(), true);
		}
		// With auto sync on, a sync with command 0 runs both on entering the reader (onStart) and
		// on leaving it (onStop). onDestroy stops the service.
		if(sp.getBoolean("auto_sync_when_into_or_out_textbook", false)){
			Intent scanServer=new Intent(this, SyncDataService.class);
			scanServer.putExtra("sync_command", 0);
			this.startService(scanServer);
		}
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	    // Students send receiver commands 6, 4 and 13, plus 2 if the screen is blank, before the
	    // receiver is dropped.
	    if(DPSApplication.mUserType.equals("student") && mReceiver!=null) {
			mReceiver.sendCommand(6,this,null);
			mReceiver.sendCommand(4,this,null);
			mReceiver.sendCommand(13,this,null);
			if(Client.isStudentBlackScreen()){
				mReceiver.sendCommand(2,this,null);
			}
       } else if(DPSApplication.mUserType.equals("teacher")){
			if(Client.getTeacherScreenBroadcastState()){
				// Passing null removes every pending message, which stops the command-17 loop
				// before the receiver goes away.
				mHandler.removeCallbacksAndMessages(null);
				mReceiver.removeScreenBroadcast();
			}
       }
	     // The receiver is unregistered, destroyed and set to null, which is why onResume rebuilds
	     // it.
	     unregisterReceiver(mReceiver);
		 mReceiver.onDestory();
		 this.mReceiver=null;
		 
		LogTag.i(TAG, "onPause");
		if(readerPageView.getCurrentReaderLayout()!=null){
			readerPageView.getCurrentReaderLayout().onPause();
		}
		IS_READING_BOOK = false;
		System.gc();
	}

	@Override
	protected void onStop() {
		LogTag.i(TAG, "onStop");
		super.onStop();
		if(sp.getBoolean("auto_sync_when_into_or_out_textbook", false)){
			Intent scanServer=new Intent(this, SyncDataService.class);
			scanServer.putExtra("sync_command", 0);
			this.startService(scanServer);
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogTag.i(TAG, "onDestroy");
		EducationRecordNotifyDialog.setAlive(false);
		// The pager is torn down here: destroyed, emptied of child views, and its adapter
		// detached.
		if (readerPageView != null) {
			readerPageView.onDestory();
			readerPageView.removeAllViews();
			readerPageView.setAdapter(null);
		}
		if(mPageMenu!=null){
			mPageMenu.releaseResource();
			mPageMenu=null;
		}
		//销毁魔法书资源
		MagicpicViewManager.getMagicManagerInstance().destroy();
		
		//停止数据同步服务
		if(sp.getBoolean("auto_sync_when_into_or_out_textbook", false)){
			Intent scanServer=new Intent(this, SyncDataService.class);
			stopService(scanServer);
		}
		//当activity销毁时，去掉该判断，使得能够在重新进入教材的时候能够选择记事本
		NoteWidgetView.NOTE_WIDGET_OPENED = false;
		//释放当前页面资源
		if(readerPageView!=null&&readerPageView.getCurrentReaderLayout()!=null){
			readerPageView.getCurrentReaderLayout().releaseAllResource();
		}
	 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "pagerIndex", the same key that onCreate and onRestoreInstanceState read
		// back.
		readerPageView.setCurrentPagerIndex(currentPagerIndex);
		outState.putInt("pagerIndex", currentPagerIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// With no saved value this reads 0. onRestoreInstanceState runs after onStart, so the
		// restored value replaces the one onCreate set.
		currentPagerIndex = savedInstanceState.getInt("pagerIndex");
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// After the activity returns from stopped, music is restarted for the current page's frame
		// sequence, if it has one.
		if(readerPageView.getCurrentReaderLayout()!=null&&readerPageView.getCurrentReaderLayout().getFramesSequenceView()!=null){
			readerPageView.getCurrentReaderLayout().getFramesSequenceView().playMusic();
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public ReaderPageView getReaderPageView(){
		return readerPageView;
	}
	/**
	 * 获得当前页码
	 */
	public int getPageIndex() {
		// Converts the pager's zero-based index into a one-based page number, so index 4 becomes
		// page 5.
		return readerPageView.getPageIndex() + 1;
	}
	
	//获取登录用户的用户名和密码
	public HashMap<String, String> getStudentInfos(HashMap<String, String> map){
		String username=sp.getString("user_name", null);
		String password=sp.getString("user_password", null);
		map.put("username", username);
		map.put("password", password);
		return map;
	}
	
	/**
	 * 刷新ViewPager数据
	 */
	public void updateViewPager() {
		readerPageView.getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * 刷新现有的PageView实例数据
	 */
	public void reloadDerivedData() {
		int childCount = readerPageView.getChildCount();
		ReaderLayout layout;
		for(int i = 0; i < childCount; i++) {
			layout = (ReaderLayout) readerPageView.getChildAt(i);
			layout.initDerivedData();
		}
	}
	
	@Override
	public void unmark() {
		readerPageView.getCurrentReaderLayout().unmark();
	}

	@Override
	public void mark() {
		readerPageView.getCurrentReaderLayout().mark();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed on, and only to the annotation handler of the page on
		// screen.
		if(resultCode==RESULT_OK){
			if(getReaderLayout().getmAViewHandler()!=null){
				getReaderLayout().getmAViewHandler().onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	ReaderLayout.DoubleTapListener doubleTapListener = new ReaderLayout.DoubleTapListener(){
		@Override
		public void returnDoubleTapEvent(long pageWidth) {
			if (mPageMenu != null) {
			if(mPageMenu.isShow())
				mPageMenu.close();
			else
				mPageMenu.show();
			}
		}
	};
	

	PageTopMenu.ButtonOnClick  btnOnClick = new PageTopMenu.ButtonOnClick() {
		@Override
		public boolean buttonClick(int buttonID, boolean hasFocus) {
			// Returns false, with a toast, when no page is loaded, before any button is handled.
			boolean result = true;
			ReaderLayout layout = readerPageView.getCurrentReaderLayout();
			
			if(layout == null||layout.getPage()==null){
				Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
				return false;
			}
			
			switch (buttonID) {
			case R.id.prepage:
				// With currentPagerIndex 3, previous selects page 2 and next selects page 4, both
				// with a smooth scroll.
				readerPageView.setCurrentItem(currentPagerIndex - 1, true);
				break;
			case R.id.nextpage:
				readerPageView.setCurrentItem(currentPagerIndex + 1, true);
				break;
			case R.id.return_page:
				// Works like the back key, except that a locked student gets false and the reader
				// stays open.
				if (Client.isStudentLocked()) {
					Toast.makeText(ReaderActivity.this, "您已被老师锁定屏幕了！", Toast.LENGTH_LONG).show();
					return false;
				}else if(Client.getTeacherLocked()){
					Intent service = new Intent(ReaderActivity.this, BroadcastService.class);  
					service.putExtra("broadcast_service", BroadcastCommand.TEACHER_UNLOCK_SCREEN.ordinal());
					startService(service);
					Toast.makeText(ReaderActivity.this, "已解除锁屏！", Toast.LENGTH_LONG).show();
				}
				exit();
				break;

			case R.id.btn_annotation:
				// The annotation layer is opened only when the button gains focus. Losing focus
				// does nothing here.
				if(hasFocus){
					AnnotationViewHandler aHandler = layout.getmAViewHandler();
					if(aHandler != null) {
						aHandler.openAnnotation();
					} else {
						Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
				
				break;
			case R.id.btn_note:
				if(hasFocus){
					// A new note widget is given ID "-1", the one-based page number and the
					// current layout, and is added on top of that page.
					noteWidgetView = new NoteWidgetView(ReaderActivity.this,"-1",getPageIndex(),layout);
					ReaderActivity.this.readerPageView.getCurrentReaderLayout().addView(noteWidgetView);
					
					//监听按钮处理
					noteWidgetView.setOnNoteChanged(new INoteWidgetChanged(){
						@Override
						public void onAdd(EducationRecord record) {
							// Each saved note gets an element view on the current page, and the
							// view is also added to that page's note list.
							NoteWidgetElementView mNoteWidgetElementView = new NoteWidgetElementView(ReaderActivity.this, record,getPageIndex(),ReaderActivity.this.readerPageView.getCurrentReaderLayout());
							ReaderActivity.this.readerPageView.getCurrentReaderLayout().addView(mNoteWidgetElementView);
							ReaderActivity.this.readerPageView.getCurrentReaderLayout().getListNoteWidget().add(mNoteWidgetElementView);
							
						}
						@Override
						public void onUpdate(int pageIndex, int position,
								EducationRecord record) {
							
						}
						@Override
						public void onClose(View view) {
							if(view.getParent() instanceof ViewGroup)
								((ViewGroup) view.getParent()).removeView(view);
							noteWidgetView = null;
						}
						@Override
						public void onDelete() {
						}
					});
					
				}else{
					// Losing focus removes the open widget, if any, without saving it.
					if(noteWidgetView !=null && noteWidgetView.getParent() instanceof ViewGroup){
						((ViewGroup) noteWidgetView.getParent()).removeView(noteWidgetView);
					}
					noteWidgetView = null;
				}
				
				break;
			case R.id.btn_laserpen:
				// the panel's pen: over the whole of the current page, then off it again
				panelEvent.buttonClick(R.drawable.generalbtn_pen_a, hasFocus);
				break;
			}
			return result;
		}
		
	};


	@Override
	public void onPageSlideListener() {
		mGeneralButtonBar.showHideHideMenus(false);
		mMenuBtn.setVisibility(false);
	}

	@Override
	public void onPageSlideFinish(boolean f) {

	}

	@Override
	public void onPageSelected() {
		// Brings the move button back, and reopens the menus only if the button was left in its
		// shown state.
		mMenuBtn.setVisibility(true);
		if(mMenuBtn.isShowHideMenus()){
			mGeneralButtonBar.showHideHideMenus(true);
		}
	}
	
	/**
	 * page改变和currentPagerIndex同步
	 */
	ReaderPageView.IPageChanged pageChanged = new ReaderPageView.IPageChanged(){
		
		@Override
		public void onPageChanged(int index) {
			// Called by the pager on each page change. The new index is then used by the
			// previous/next buttons, exit and saved state.
			currentPagerIndex = index;
		}
	};

	/*
	 * 接收广播 
	 */
	public class ReadPageReceiver extends AbsLocalReceiver{
		public ReadPageReceiver(Context context) {
			super(context);
		}

		public final static String ACTION_READ_PAGE_RECEIVER_ACTION = "com.galvovex.dps.activity.readerActivity.loacl_receiver";
		public static final String COMMAND_SCROLL_TO_PAGE = "command_scroll_to_page";

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			// The jump runs only while the student is locked and the intent carries this
			// receiver's own action. A missing page extra scrolls to page 0.
			if (Client.isStudentLocked() && ACTION_READ_PAGE_RECEIVER_ACTION.equals(intent.getAction())) {
				int page = intent.getIntExtra(COMMAND_SCROLL_TO_PAGE, 0);
				scrollPage(page);
			}
		}
	}
	
}
