package com.galvovex.dps.view.controlpanel.monitor;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.business.StudentSQLiteDatabase;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.controlpanel.IBtnClickListener;
import com.galvovex.dps.view.controlpanel.monitor.forscreen.SingleForScreenActivity;
import com.galvovex.dps.view.controlpanel.monitor.screencompare.ScreenCompareActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Monitorctivity extends AbsActivity 
{
	private static final String TAG = "MonitorTestActivity";
	public static final String HASHMAP_STUDENTS = "com.galvovex.dps.view.controlpanel.monitor.hashmap";

	public static final String STUDNT_ID = "monitor.student_id";
	public static final String STATE_IS_LOCKED = "state_lock";
	public static final String STATE_MUTE = "state_mute";
	public static final String STATE_BLACKSCREEN = "state_blackscreen";
	public static final String STATE_TEXTBOOK_SYNC = "state_textbook_sync";
	public static final String STATE_LOGINED = "state_logined";

	
	public static final String SCREEN_TYPE = "screen_type";
	public static final String SCREEN_DIR = "/mnt/sdcard/FounderClass/data/screen/";
	public static final String SCREEN_TIME_CREATED = "screen_time_created";
	
	public static final String STUDENT_STATE_ACTION = "com.galvovex.dps.monitor.broadcast.student.state";
	public static final String STUDENT_SCREEN_ACTION = "com.galvovex.dps.monitor.broadcast.student.screen";
	
	
	
	private SharedPreferences mSp;
	private HashMap<String, Integer> mMapStudents = new HashMap<String, Integer>();
	private ArrayList<Student> mStudents = new ArrayList<Student>();
	private String[] mCohortNames = null;
	private String[] mCohortID = null;
	private boolean isShowUserIcon = true;
	
	private AStudentAdapter mAdapter = null;
	private ArrayList<String> mSelectedIDs = new ArrayList<String>(4);
	private ArrayList<String> mControlledStudentIDs = new ArrayList<String>();
	private ArrayList<String> mUnControlledStudentIDs = new ArrayList<String>();
	private HashMap<String, StudentMonitorInfo> mStudentInfoMap = new HashMap<String, StudentMonitorInfo>();
	private String mCurrentCohortID = "-1";
	
	private MonitorReceiver mReceiver = null;
	/**
	 * True only between onResume and onPause, and only when the user has classes.
	 */
	public static boolean inMonitorState = false;
	private ArrayList<Student> mControlledStudents = new ArrayList<Student>();

	private CohortSQLiteData mCohortSQLiteData = null;
	private StudentSQLiteDatabase mStudentSQLiteDatabase = null;
	
	private boolean mNoClass = false;
	
	//导航栏
	private Spinner mSpinGradeName;
	private ImageButton btnCompare;
	private ImageButton btnScreen;
	private ImageButton btnIcon;
	private ImageButton btnReflash;
	private ImageView mImgBack;
	private ImageView mImgSendMail;
	//状态栏
	private ImageButton btnHadMonitor;
	private ImageButton btnUnMonitor;
	private ImageButton btnAllShow;
	//主界面
	private GridView mGridViewStudent;
	
	private long lastReflashTime = -1;//上次刷新时间
	/**
	 * Also restored from and saved to the "data" preferences under "showtype". refreshBtnState
	 * changes backgrounds only for 0, 1 and 2.
	 */
	private int showType=0;//0表示所有，1表示已监控，2表示未监控
	
	private SendEmailDialog mSendEmailDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor);
		
		// Must run before initViews, because refreshBtnState reads isShowUserIcon and showType.
		resumeState();
		initViews();
		mSp = getSharedPreferences("data", Context.MODE_PRIVATE);
		checkSaveDirectionary();
		
		String userID = mSp.getString("user_id", "");
		
		mCohortSQLiteData = new CohortSQLiteData(this);
		List<Cohort> cohorts =	mCohortSQLiteData.getAllCohortByUserId(userID);
		
		// Only a null list counts as "no class". In that case only the back button gets a listener
		// and the receiver is never registered.
		mNoClass = (cohorts == null);
		
		if (!mNoClass)
		{//所拥用的班级列表不为空
			initListener();
			mCohortNames = new String[cohorts.size()];
			mCohortID = new String[cohorts.size()];
			String selectCohortID = mSp.getString("class_id", "");
			int index = -1;
			for (int i=0; i<cohorts.size(); i++)
			{
				Cohort c = cohorts.get(i);
				if (c.getId().equals(selectCohortID))
					index = i;
				mCohortNames[i] = c.getGrade() + "("+ c.getClassName() + ")班";
				mCohortID[i] = c.getId();
			}
			if (index != -1)
			{//置当前选中的班级为第一项
				swap2Frist(mCohortID, index);
				swap2Frist(mCohortNames, index);
			}
			
			mStudentSQLiteDatabase = new StudentSQLiteDatabase(this);
			
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mCohortNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinGradeName.setAdapter(adapter);
			
			mSpinGradeName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// onCreate loads cohort 0 and sets mCurrentCohortID before the spinner reports
					// its first selection. This check keeps that first callback from reloading the
					// same class.
					if (!mCurrentCohortID.equals(mCohortID[position]))
						parseJsonToStudent(position);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			});
			mCurrentCohortID = mCohortID[0];
			parseJsonToStudent(0);
			mAdapter.setShowType(showType);
		}
		else
		{//所拥用的班级列表为空，只保留返回按钮
			mImgBack.setOnClickListener(mViewClickListener);
		}
	}
	
	/**
	 * Swaps rather than shifts. With index 2, [A, B, C] becomes [C, B, A]. Both the ID and the
	 * name arrays must be swapped with the same index so they stay aligned.
	 */
	private void swap2Frist(String[] array, int index) {
		String temp = array[index];
		array[index] = array[0];
		array[0] = temp;
	}

	private void checkSaveDirectionary()
	{
		File file = new File(SCREEN_DIR);
		if(!file.exists())
		{
			file.mkdirs();
		}
	}

	private void initViews()
	{
		mImgBack = (ImageView) findViewById(R.id.img_monitor_back);
		mImgSendMail = (ImageView) findViewById(R.id.img_monitor_edit);
		
		mSpinGradeName = (Spinner) findViewById(R.id.spinner);
		btnCompare = (ImageButton) findViewById(R.id.btn_compare);
		btnScreen = (ImageButton) findViewById(R.id.btn_screen);
		btnIcon = (ImageButton) findViewById(R.id.btn_icon);
		btnReflash = (ImageButton) findViewById(R.id.btn_reflash);
		
		btnHadMonitor = (ImageButton) findViewById(R.id.btn_had_monitor);
		btnUnMonitor = (ImageButton) findViewById(R.id.btn_un_monitor);
		btnAllShow = (ImageButton) findViewById(R.id.btn_all_show);
		
		
		mGridViewStudent = (GridView) findViewById(R.id.gridview_students);
		
		refreshBtnState();
	}
	
	/**
	 * 刷新状态栏及导航栏按钮的背景
	 */
	private void refreshBtnState()
	{
		switch(showType)
		{
		case 0://所有
			btnHadMonitor.setBackgroundResource(R.drawable.monitor_y);
			btnUnMonitor.setBackgroundResource(R.drawable.monitor_n);
			btnAllShow.setBackgroundResource(R.drawable.monitor_all_h);
			break;
		case 1://已监控
			btnHadMonitor.setBackgroundResource(R.drawable.monitor_y_h);
			btnUnMonitor.setBackgroundResource(R.drawable.monitor_n);
			btnAllShow.setBackgroundResource(R.drawable.monitor_all);
			break;
		case 2://未监控
			btnHadMonitor.setBackgroundResource(R.drawable.monitor_y);
			btnUnMonitor.setBackgroundResource(R.drawable.monitor_n_h);
			btnAllShow.setBackgroundResource(R.drawable.monitor_all);
			break;
		}
		if (isShowUserIcon)
		{
			btnIcon.setImageResource(R.drawable.monitor_photo_mode_h);
			btnScreen.setImageResource(R.drawable.monitor_screen_mode);
		}
		else
		{
			btnIcon.setImageResource(R.drawable.monitor_photo_mode);
			btnScreen.setImageResource(R.drawable.monitor_screen_mode_h);
		}
	}

	private void initListener()
	{
		mImgBack.setOnClickListener(mViewClickListener);
		mImgSendMail.setOnClickListener(mViewClickListener);
		btnCompare.setOnClickListener(mViewClickListener);
		btnScreen.setOnClickListener(mViewClickListener);
		btnIcon.setOnClickListener(mViewClickListener);
		btnReflash.setOnClickListener(mViewClickListener);
		
		btnHadMonitor.setOnClickListener(mViewClickListener);
		btnUnMonitor.setOnClickListener(mViewClickListener);
		btnAllShow.setOnClickListener(mViewClickListener);
		
		mGridViewStudent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String studentID = (String) mGridViewStudent.getItemAtPosition(position);
				if (mControlledStudentIDs.contains(studentID))
				{
					if (mSelectedIDs.contains(studentID))
					{
						mSelectedIDs.remove(studentID);
						view.findViewById(R.id.img_student_selected_tag).setVisibility(View.INVISIBLE);
					}
					else
					{
						// At most four controlled students can be selected. Clicks on uncontrolled
						// students are ignored.
						if (mSelectedIDs.size() == 4)
							showTipDialog("最多选择四名学生！");
						else
						{
							mSelectedIDs.add(studentID);
							view.findViewById(R.id.img_student_selected_tag).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		mGridViewStudent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean handled = false;
				String studentID = (String) mGridViewStudent.getItemAtPosition(position);
				if (mControlledStudentIDs.contains(studentID))
				{
					initControlledStudent();
					Intent compareIt = new Intent(Monitorctivity.this, SingleForScreenActivity.class);
					ArrayList<String> selectedIDs = new ArrayList<String>();
					selectedIDs.add(studentID);
					
					compareIt.putExtra("selected_student_ids", selectedIDs);
					compareIt.putExtra("controlled_student_collection", mControlledStudents);
					compareIt.putExtra("cohort_id", mCurrentCohortID);
					startActivity(compareIt);
					handled = true;
				}
				
				// Returns false for uncontrolled students, so the long press is not consumed.
				return handled;
			}
		});
		
		
		
	}
	//弹出提示框
	private void showTipDialog(String content)
	{

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(content);
		dialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});
		dialog.create().show();
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		setOnGeneralButtonListener(mBtnClickListener);
		if (!mNoClass)
		{
			inMonitorState = true;
			if (mReceiver == null)
				mReceiver = new MonitorReceiver();
			IntentFilter filter = new IntentFilter();
	    	filter.addAction(STUDENT_STATE_ACTION);
	    	filter.addAction(STUDENT_SCREEN_ACTION);
			// Registered again on every resume and unregistered in onPause, so broadcasts are
			// handled only while this screen is in front.
			registerReceiver(mReceiver, filter);
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (!mNoClass)
		{
			inMonitorState = false;
			if (mReceiver != null)
			{
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			saveState();
		}
		
	}
	/**
	 * 还原状态，获取全局变量
	 */
	private void resumeState()
	{
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		isShowUserIcon = sp.getBoolean("isShowUserIcon", true);//记录是否应该显示学生图标
		showType = sp.getInt("showtype", 0);//记录应该显示的学生类型
	}
	/**
	 * 保存状态到全局变量中
	 */
	private void saveState()
	{
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isShowUserIcon", isShowUserIcon);//控制是否应该显示学生图标
		editor.putInt("showtype", showType);//记录应该显示的学生类型
		editor.commit();
	}
	/**
	 * Builds the Student list in the order of mControlledStudentIDs, which is sorted by name.
	 * Every controlled ID must be in mMapStudents.
	 */
	private void initControlledStudent()
	{
		mControlledStudents.clear();
		for (String studentID : mControlledStudentIDs)
		{
			int position = mMapStudents.get(studentID);
			mControlledStudents.add(mStudents.get(position));
		}
	}
	//初始化学生显示类型（图标或者桌面）
	private void initGridView()
	{
		if (isShowUserIcon)
		{
			mAdapter = new StudentIconAdapter(this);
		}
		else
		{
			mAdapter = new StudentScreenAdapter(this);
		}
		mAdapter.setStudents(mStudents);
		mAdapter.setSelectedStudentIDs(mSelectedIDs);
		mAdapter.setControlledStudentIDs(mControlledStudentIDs);
		mAdapter.setUnControlledStudentIDs(mUnControlledStudentIDs);
		mAdapter.setStudentMonitorInfo(mStudentInfoMap);
		mAdapter.setStudentPositionMap(mMapStudents);
		mAdapter.setShowType(showType);
		
		mGridViewStudent.setAdapter(mAdapter);
		
		mAdapter.setOnViewClickListener(new AStudentAdapter.IViewClickListener() {
			
			@Override
			public void onClick(String userID, int position) {
				sendBroadCastRequestScreenCommand(userID);
			}
		});
		
	}
	//将所选班级的学生绑定到mStudents和mMapStudents,并排序
	private void parseJsonToStudent(int position)
	{
		
		clearCohortData();
		
		mStudentSQLiteDatabase.getStudentsByGradeID(mCohortID[position], mStudents);
		mCurrentCohortID = mCohortID[position];
		
		// mStudents is sorted before the ID-to-position map is built below, so each stored
		// position points into the sorted list. Sorting mStudents after that would leave
		// mMapStudents pointing at the wrong students.
		if (mStudents.size() > 1)
			Collections.sort(mStudents, comparator);
		
		int size = mStudents.size();
		// Every student of the newly chosen class starts out uncontrolled. A student moves to the
		// controlled list only when a state or screen broadcast for that student arrives.
		for (int i=0; i<size; i++)
		{
			Student student = mStudents.get(i);
			String studentID = student.getStudentId();
			mUnControlledStudentIDs.add(studentID);
			mMapStudents.put(studentID, i);
		}
		
		sortAdapterDataByName();
		mAdapter = null;
		System.gc();
		initGridView();
		
		sendBroadCastMonitorIconCommand();
	}
	
	private Comparator<Object> comparator = new Comparator<Object>()
	{
		@Override
		public int compare(Object s1, Object s2) 
		{
			// Accepts either Student objects or student ID strings. IDs are resolved through
			// mMapStudents into mStudents, so every ID sorted this way must already be a key in
			// mMapStudents. Any other type compares as equal.
			Student stu1, stu2;
			if (s1 instanceof Student)
			{
				stu1 = (Student)s1;
				stu2 = (Student)s2;
			}
			else if (s1 instanceof String)
			{
				int pos1 = mMapStudents.get(s1);
				int pos2 = mMapStudents.get(s2);
				stu1 = mStudents.get(pos1);
				stu2 = mStudents.get(pos2);
			}
			else
				return 0;
				
			return stu1.getStudentTrueName().compareTo(stu2.getStudentTrueName());
		}
		
	};

	/**
	 * Clears only the per-class lists and the position map. mSelectedIDs and mStudentInfoMap are
	 * left as they are.
	 */
	private void clearCohortData()
	{
		mStudents.clear();
		mControlledStudentIDs.clear();;
		mUnControlledStudentIDs.clear();
		mMapStudents.clear();
	}
	
	//发送广播命令，更新各学生状态信息
	private void sendBroadCastMonitorIconCommand()
	{
		// Commands go out only while the shown class is the first spinner entry. That is the saved
		// "class_id" class after swap2Frist, or simply the first cohort if none matched. Browsing
		// any other class sends nothing.
		if (mCurrentCohortID.equals(mCohortID[0]))
		{
			Intent it = new Intent(this, BroadcastService.class);
			it.putExtra("broadcast_service", BroadcastCommand.TEACHER_MONITOR.ordinal());
			// The ID-to-position map of the current class is sent with the monitor command.
			it.putExtra(HASHMAP_STUDENTS, new SHashMap(mMapStudents));
			startService(it);
		}
	}
	
	//向学生请求监控图片
	private void sendBroadCastRequestScreenCommand(String userID)
	{
		if (mCurrentCohortID.equals(mCohortID[0]))
		{
			Intent it = new Intent(this, BroadcastService.class);
			it.putExtra("broadcast_service", BroadcastCommand.TEACHER_REQUEST_PICTRUE.ordinal());
			it.putExtra(SCREEN_TYPE, 4);
			it.putExtra("user_id", userID);
			startService(it);
		}
	}
	
	class MonitorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (STUDENT_STATE_ACTION.equals(action))
			{
				Bundle bundle = intent.getExtras();
				String studentID = bundle.getString(STUDNT_ID);
				// -1 means the student is not in the adapter, for example because they belong to
				// another class. Such broadcasts are ignored.
				int postion = mAdapter.getStudentPosition(studentID);
				
				if (postion != -1)
				{//在adapter范围内
					if (!mControlledStudentIDs.contains(studentID))
					{//已受监控的学生没有
						mControlledStudentIDs.add(studentID);
						if (!isShowUserIcon)
							sendBroadCastRequestScreenCommand(studentID);
					}
					mUnControlledStudentIDs.remove(studentID);
					
					// The student is first marked controlled, then moved straight back to
					// uncontrolled and dropped from the selection if the broadcast reports logged
					// out. Either way the state is stored in mStudentInfoMap.
					if (!bundle.getBoolean(STATE_LOGINED))
					{//下线了
						mUnControlledStudentIDs.add(studentID);
						mControlledStudentIDs.remove(studentID);
						mSelectedIDs.remove(studentID);
						// The offline toast is posted through mHandler, with the student's name as
						// msg.obj.
						Message msg = new Message();
						msg.what = 0x0003;
						
						int position = mMapStudents.get(studentID);
						msg.obj = mStudents.get(position).getStudentTrueName();
						mHandler.sendMessage(msg);
					}
					
					mStudentInfoMap.put(studentID, getStudentIconMonitorInfo(bundle));
					
					sortAdapterDataByName();
					mAdapter.notifyDataSetChanged();
				}
			}
			else if (STUDENT_SCREEN_ACTION.equals(action))
			{
				Bundle bundle = intent.getExtras();
				// Type 4 matches the SCREEN_TYPE sent by sendBroadCastRequestScreenCommand. Screen
				// data is used only in screen mode; in icon mode it is dropped.
				if (bundle.getInt(SCREEN_TYPE) == 4)
				{
					if (!isShowUserIcon)
					{
						String studentID = bundle.getString(STUDNT_ID);
						int postion = mAdapter.getStudentPosition(studentID);
					
						if (postion != -1)
						{//在adapter范围内
							if (!mControlledStudentIDs.contains(studentID))
							{//已受监控的学生没有
								mControlledStudentIDs.add(studentID);
							}
							mUnControlledStudentIDs.remove(studentID);
							mStudentInfoMap.put(studentID, getStudentScreenMonitorInfo(bundle));
							sortAdapterDataByName();
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

		private StudentMonitorInfo getStudentIconMonitorInfo(Bundle bundle)
		{
			String studentID = bundle.getString(STUDNT_ID);
			StudentMonitorInfo monitorInfo = mStudentInfoMap.get(studentID);
			if (monitorInfo == null)
				monitorInfo = new StudentMonitorInfo();
			
			monitorInfo.isLock = bundle.getBoolean(STATE_IS_LOCKED);
			monitorInfo.isMute = bundle.getBoolean(STATE_MUTE);
			monitorInfo.isBlackScreen = bundle.getBoolean(STATE_BLACKSCREEN);
			monitorInfo.isTextBookSync = bundle.getBoolean(STATE_TEXTBOOK_SYNC);
			monitorInfo.isLogined = bundle.getBoolean(STATE_LOGINED);
			return monitorInfo;
		}
		
		private StudentMonitorInfo getStudentScreenMonitorInfo(Bundle bundle)
		{
			String studentID = bundle.getString(STUDNT_ID);
			StudentMonitorInfo monitorInfo = mStudentInfoMap.get(studentID);
			if (monitorInfo == null)
				monitorInfo = new StudentMonitorInfo();
			
			byte[] bt = bundle.getByteArray("screen_data");
			monitorInfo.timeCreated = System.currentTimeMillis();
			monitorInfo.isLogined = true;
			// screenPath is set even when no bytes arrive or the path is rejected. The PNG is
			// written on a background thread, so the file may not exist yet when the adapter
			// redraws.
			String localPath = SCREEN_DIR + "temp/"+ studentID + ".png";
			monitorInfo.screenPath = localPath; 
			
			// The canonical-path check rejects any student ID whose resolved path would land
			// outside the temp directory, such as one holding ".." or a separator. The trailing
			// separator on the base path keeps a sibling like "temp2" from matching. When the path
			// cannot be resolved, nothing is written.
			if (bt != null && isInsideDir(new File(SCREEN_DIR + "temp/"), new File(localPath)))
			{
				new SaveThread(bt, localPath).start();
			}
			return monitorInfo;
		}

		private boolean isInsideDir(File baseDir, File file)
		{
			try
			{
				String basePath = baseDir.getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(basePath);
			}
			catch (IOException e)
			{
				return false;
			}
		}
		
	}
	
	class SaveThread extends Thread
	{
		byte[] mBt;
		String mPath;
		
		public SaveThread(byte[] bt, String path)
		{
			this.mBt = bt;
			this.mPath = path;
		}

		@Override
		public void run() 
		{
			FileUtils.saveBuffer(mPath, mBt);
		}
	}
	
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			
			switch(msg.what)
			{
			case 0x0001:
				Toast.makeText(Monitorctivity.this, "您刷新频率有些快哟！", Toast.LENGTH_SHORT).show();
				break;
			case 0x0003:
				Toast.makeText(Monitorctivity.this, "学生"+ msg.obj.toString() + "下线了!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	//导航栏上虚拟键点击监听
	private IBtnClickListener mBtnClickListener = new IBtnClickListener() 
	{
		@Override
		public void onClick(int resoureID, boolean isOpen) 
		{
			switch (resoureID)
			{
			case R.drawable.generalbtn_lock_a:
			case R.drawable.generalbtn_nosound_a:
			case R.drawable.generalbtn_black_a:
				if (isShowUserIcon)
					sendBroadCastMonitorIconCommand();
				else
					sendBroadCastRequestScreenCommand(null);
				break;
			}
		}
	};
	//顶部导航栏按钮点击监听
	private View.OnClickListener mViewClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.img_monitor_back:
				resetState();
				finish();
				break;
			case R.id.img_monitor_edit:
				showSendEmailDialog();
				break;
			case R.id.btn_compare:
				initControlledStudent();
					Intent compareIt = new Intent(Monitorctivity.this, ScreenCompareActivity.class);
					
					compareIt.putExtra("selected_student_ids", mSelectedIDs);
					compareIt.putExtra("controlled_student_collection", mControlledStudents);
					compareIt.putExtra("cohort_id", mCurrentCohortID);
					startActivity(compareIt);
					// This activity is closed after the compare screen starts. mSelectedIDs is
					// passed as it is at this moment.
					finish();
				break;
			case R.id.btn_reflash:
				// lastReflashTime starts at -1, so the first refresh always goes through. A
				// refresh less than 1000 ms after the previous one only shows a toast. The inner
				// break leaves the whole switch.
				if(lastReflashTime>0){
					long time = System.currentTimeMillis();
					if(time-lastReflashTime<1000){
						mHandler.sendEmptyMessage(0X0001);
						break;
					}
				}
				lastReflashTime = System.currentTimeMillis();
				
				// Every student is reset to uncontrolled here. Students become controlled again
				// only as replies to the new broadcast arrive.
				Collection<StudentMonitorInfo> values = mStudentInfoMap.values();
				for (StudentMonitorInfo info : values)
				{//清理掉所有已监控的学生信息
					info.reset();
				}
				int size = mStudents.size();
				mUnControlledStudentIDs.clear();
				for (int i=0; i<size; i++)
					mUnControlledStudentIDs.add(mStudents.get(i).getStudentId());
				mControlledStudentIDs.clear();
				sortAdapterDataByName();
				mAdapter.notifyDataSetChanged();
				if (isShowUserIcon)
				{
					sendBroadCastMonitorIconCommand();
				}
				else
				{
					sendBroadCastRequestScreenCommand(null);
				}
				
				break;
			// Switching mode rebuilds the adapter and re-requests data only when the mode actually
			// changes.
			case R.id.btn_screen://把显示模式切为缩略图
				if(isShowUserIcon)
				{
					isShowUserIcon = false;
					btnIcon.setImageResource(R.drawable.monitor_photo_mode);
					btnScreen.setImageResource(R.drawable.monitor_screen_mode_h);
					initGridView();
					sendBroadCastRequestScreenCommand(null);
					
					refreshBtnState();
				}
				break;
			case R.id.btn_icon://把显示模式切为图标
				if (!isShowUserIcon)
				{
					isShowUserIcon = true;
					btnIcon.setImageResource(R.drawable.monitor_photo_mode_h);
					btnScreen.setImageResource(R.drawable.monitor_screen_mode);
					initGridView();
					sendBroadCastMonitorIconCommand();
					
					refreshBtnState();
				
				}
				break;
			case R.id.btn_had_monitor://显示已监控的学生
				btnHadMonitor.setBackgroundResource(R.drawable.monitor_y_h);
				btnUnMonitor.setBackgroundResource(R.drawable.monitor_n);
				btnAllShow.setBackgroundResource(R.drawable.monitor_all);
				
				mAdapter.showControlledStudents();
				mAdapter.notifyDataSetChanged();
				// showType is read back from the adapter so that saveState stores the filter that
				// is actually shown.
				showType = mAdapter.getShowType();
				break;
			case R.id.btn_un_monitor://显示未监控的学生
				btnHadMonitor.setBackgroundResource(R.drawable.monitor_y);
				btnUnMonitor.setBackgroundResource(R.drawable.monitor_n_h);
				btnAllShow.setBackgroundResource(R.drawable.monitor_all);
				
				mAdapter.showUnControlledStudents();
				mAdapter.notifyDataSetChanged();
				showType = mAdapter.getShowType();
				break;
			case R.id.btn_all_show://显示所有的学生
				btnHadMonitor.setBackgroundResource(R.drawable.monitor_y);
				btnUnMonitor.setBackgroundResource(R.drawable.monitor_n);
				btnAllShow.setBackgroundResource(R.drawable.monitor_all_h);
				
				mAdapter.showAllStudents();
				mAdapter.notifyDataSetChanged();
				showType = mAdapter.getShowType();
				break;
			}
		}
	};

	private void showSendEmailDialog()
	{
		if (mSendEmailDialog == null)
			mSendEmailDialog = new SendEmailDialog(this);
		mSendEmailDialog.show(mStudents);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Collection<StudentMonitorInfo> values = mStudentInfoMap.values();
		for (StudentMonitorInfo info : values)
		{
			info.clear();
		}
		mStudentInfoMap.clear();
		mStudentInfoMap = null;
		mMapStudents.clear();
		mMapStudents = null;
		mStudents.clear();
		mStudents = null;
		mCohortNames = null;
		mCohortID = null;
		mAdapter = null;
		mSelectedIDs.clear();
		mSelectedIDs = null;
		mControlledStudentIDs.clear();
		mControlledStudentIDs = null;
		mUnControlledStudentIDs.clear();
		mUnControlledStudentIDs = null;
		mControlledStudents.clear();
		mControlledStudents = null;
		if (mCohortSQLiteData != null)
		{
			mCohortSQLiteData.close();
			mCohortSQLiteData = null;
		}
		if (mStudentSQLiteDatabase != null)
		{
			mStudentSQLiteDatabase.close();
			mStudentSQLiteDatabase = null;
		}
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			resetState();
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSpinGradeName.getLayoutParams();
			// Passing 0 as the anchor clears the LEFT_OF rule, so the spinner can be centered in
			// landscape.
			lp.addRule(RelativeLayout.LEFT_OF, 0);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.width = (int)getResources().getDimension(R.dimen.monitor_spinner_width);
			mSpinGradeName.setLayoutParams(lp);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSpinGradeName.getLayoutParams();
			// In portrait the spinner sits left of the icon button, aligned to its baseline.
			lp.addRule(RelativeLayout.LEFT_OF, R.id.btn_icon);
			lp.addRule(RelativeLayout.ALIGN_BASELINE, R.id.btn_icon);
			lp.width = (int)getResources().getDimension(R.dimen.monitor_spinner_width);
			mSpinGradeName.setLayoutParams(lp);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Back, by key or by image, stores icon mode and "show all" as the defaults for the next
	 * visit. The onPause that follows saves these same reset values.
	 */
	private void resetState()
	{
		isShowUserIcon = true;
		showType = 0;
		saveState();
	}

	/**
	 * Sorts the ID lists by student name through the String branch of the comparator.
	 */
	private void sortAdapterDataByName()
	{
		if (mControlledStudentIDs.size() > 1)
		{
			Collections.sort(mControlledStudentIDs, comparator);
		}
		if (mUnControlledStudentIDs.size() > 1)
		{
			Collections.sort(mUnControlledStudentIDs, comparator);
		}
	}
	
}
