/*
 * Builds and interprets the classroom control messages exchanged between teacher and student
 * devices, and turns incoming teacher commands into effects on this device. Teacher-side and
 * student-side states are static flags, so every Client instance shares them and each constructor
 * resets them. The builder methods wrap a typed Message in a Msg tagged with a role and the
 * classroom ID read from preferences. doActionFromTeacher updates the flags, changes the ringer,
 * opens textbooks and relays commands to the rest of the app through sendCommand broadcasts.
 * Toasts go through mHandler, and saveUserstate and reloadUserstate carry the flags across
 * instances.
 */
package com.galvovex.dps.core.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.broadcast.msg.Msg;
import com.galvovex.dps.core.broadcast.msg.UserState;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.utils.AndroidUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Abstract: subclasses supply start, stop and destory, and also doCommand and the
 * BroadcastListener callbacks, none of which are defined here.
 */
public abstract class Client implements BroadcastListener, IBroadcastCommandListener {

	protected Context mContext;
	protected SharedPreferences mSharedPreferences;
	/**
	 * Teacher-side flags are static, so every Client shares them. initMonitorStateForTeacher
	 * clears all of them except teacherRequestScore.
	 */
	protected static boolean teacherlocked = false;
	protected static boolean teacherMuted = false;
	protected static boolean teacherBlackScreen = false;
	protected static boolean teacherRequestScore = false;
	protected static boolean teacherScreenBroadcastOpend = false;

	public static boolean getTeacherScreenBroadcastState() {
		return Client.teacherScreenBroadcastOpend;

	}
	

	public static void setTeacherScreenBroadcastState(
			boolean TeacherScreenBroadcastOpend) {
		Client.teacherScreenBroadcastOpend = TeacherScreenBroadcastOpend;
	}

	public static boolean getTeacherLocked() {
		return Client.teacherlocked;

	}

	public static boolean getTeacherMuted() {
		return Client.teacherMuted;
	}

	public static boolean getTeacherBlackSreen() {
		return Client.teacherBlackScreen;
	}

	public static boolean isTeacherScore() {

		return Client.teacherRequestScore;
	}

	/**
	 * Student-side flags are set by doActionFromTeacher and reported back through
	 * getMonitorMessage. initMonitorState clears all of them except studentIsScreenBroadcast.
	 */
	protected static boolean studentIsLocked;
	protected static boolean studentIsMuted;
	protected static boolean studentIsBlackScreen;
	protected static boolean studentNeedForScreen;
	protected static boolean studentIsScreenBroadcast;

	public static boolean isStudentLocked() {
		return studentIsLocked;

	}

	public static boolean isStudentIsMuted() {
		return studentIsMuted;

	}

	public static boolean isStudentBlackScreen() {
		return studentIsBlackScreen;
	}

	public static  boolean studentNeedForScreen() {

		return Client.studentNeedForScreen;
	}

	public static void setStudentNeedForScreen(boolean studentNeedForScreen) {
		Client.studentNeedForScreen = studentNeedForScreen;
	}

	public static void setStudentLocked(boolean studentIsLocked) {
		Client.studentIsLocked = studentIsLocked;
	}

	public static void initMonitorState() {
		studentIsLocked = false;
		studentIsMuted = false;
		studentIsBlackScreen = false;

		studentNeedForScreen = false;

	}

	public static void initMonitorStateForTeacher() {
		teacherlocked = false;
		teacherMuted = false;
		teacherBlackScreen = false;
		teacherScreenBroadcastOpend = false;
	}

	protected String mUserID;
	protected String mCohortID;
	protected String mUserTrueName;

	protected AudioManager audioManager;

	/**
	 * Resetting both static flag sets means constructing a second Client wipes the state the first
	 * one held, unless reloadUserstate restores it afterwards. The identity strings default to
	 * empty when they are missing from the "data" preferences.
	 */
	public Client(Context context) {
		this.mContext = context;
		this.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		initMonitorState();
		initMonitorStateForTeacher();
		mSharedPreferences = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		mUserID = mSharedPreferences.getString("user_id", "");
		mCohortID = mSharedPreferences.getString("class_id", "");
		mUserTrueName = mSharedPreferences.getString("user_true_name", "");
	}

	public abstract void start();

	public abstract void stop();

	public abstract void destory();

	/**
	 * The action selects the in-app receiver and the int extra selects the command. The broadcast
	 * goes out through mContext, so only receivers registered for this action get it.
	 */
	public void sendCommand(int commandType) {
		Intent it = new Intent("com.galvovex.dps.activity.absActivity.loacl_receiver");
		it.putExtra("com.galvovex.dps.activity.absactivity.command_type", commandType);
		this.mContext.sendBroadcast(it);
	}

	protected void setSilent(AudioManager audioManagr) {
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/**
	 * Resets the audio mode to MODE_NORMAL as well as the ringer.
	 */
	protected void cancelSilent(AudioManager audioManagr) {
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Synchronized, so concurrent sync requests cannot interleave the lookup and the launch. It
	 * returns false without launching when the book file is missing (after posting a download
	 * prompt) or when any step throws. Otherwise it loads the book, records bookID and starts a
	 * fresh ReaderActivity.
	 */
	public synchronized boolean openTextbook(String bookID, int pageNum, String textBookName) {
		try {
			TextBookSQLiteDatabase textBookSQLiteDatabase = new TextBookSQLiteDatabase(
					mContext);
			// The database supplies the local file name for this book and user, and the path is
			// the downloads folder plus that name.
			String bookPath = "/mnt/sdcard/FounderClass/downloads" + File.separator
					+ textBookSQLiteDatabase.getSyncTextBookLocalName(bookID, mUserID);
			textBookSQLiteDatabase.close();
			File file = new File(bookPath);
			if(!file.exists()){
				// 本地没有该教材，提示学生下载
				Message msg = new Message();
				msg.what = 1;
				msg.obj = textBookName;
				// Posting to mHandler makes the toast run on the handler's thread rather than on
				// the caller's thread.
				mHandler.sendMessage(msg);
				return false;
			}
			DPSApplication.excutionService.loadJournalData(new File(bookPath));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Stored before the launch, so getMonitorMessage and the next sync command compare against
		// this book. commit writes synchronously.
		mSharedPreferences
				.edit()
				.putString("bookID",
						bookID).commit();
		// Finishing any existing reader first leaves only one reader, showing the new book.
		Activity activity = ReaderActivity.getInstance();
		if (activity != null)
			activity.finish();

		Intent intent = new Intent(mContext, ReaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("pagerIndex", pageNum);
		intent.putExtra("bookID", bookID);
		intent.putExtras(bundle);
		// Needed because mContext may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return true;
	}

	/**
	 * No Looper is passed, so the handler binds to the looper of the thread that constructs the
	 * Client, and that thread must have one. what 1 shows a download prompt naming the book; what
	 * 2 shows obj unchanged.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(
						mContext,
						"老师要上教材《" + msg.obj.toString() + "》了，赶快从云端书架上下载吧！",
						Toast.LENGTH_LONG).show();
				return ;
			}
			if (msg.what == 2) {
				Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
				return ;
			}
		};
	};

	private NetworkInfo mInfo = null;

	/**
	 * Every call fetches the current active NetworkInfo and asks it whether it is available.
	 */
	protected boolean checkNetwork() {
		ConnectivityManager cManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mInfo = cManager.getActiveNetworkInfo();
		return mInfo != null && mInfo.isAvailable();
	}

	/**
	 * 课堂监控状态
	 * 
	 * @return
	 */
	public Msg getMonitorMsg() {
		// A teacher-role request asking students to report their state. It carries only the type.
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.TEACHER);
		msg.setClassroomID(mCohortID);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TYPE_MONITOR);
		msg.setMessage(message);
		return msg;
	}

	public Msg getBlackScreenMessage(boolean isNeddBlack) {
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.TEACHER);
		msg.setClassroomID(mCohortID);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TYPE_BLACKSCREEN);
		message.setBlackScreen(isNeddBlack);
		msg.setMessage(message);
		return msg;
	}

	public Msg getSlienceMessage(boolean isNeedSclien) {
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.TEACHER);
		msg.setClassroomID(mCohortID);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TPYE_MUTE);
		message.setMuteState(isNeedSclien);
		msg.setMessage(message);
		return msg;

	}

	private String getTextbookID() {
		String textbookID = mSharedPreferences.getString(
				"bookID", null);
		return textbookID;
	}

	private String getTextBookName() {
		String textBookName = mSharedPreferences.getString(
				"book_name", null);

		return textBookName;
	}

	/**
	 * 老师教材同步
	 * 
	 * @param isStart
	 *            开始同步
	 * @param pageNum
	 *            同步页数
	 * @return
	 */
	public Msg getSyncMessage(boolean isStart, int pageNum) {

		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.TEACHER);
		msg.setClassroomID(mCohortID);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TPYE_SYNC);
		// Starting a sync sends the stored book ID and name together with the page. Stopping sends
		// only the false state. Either preference value is null if it was never saved.
		if (isStart) {
			message.setSyncState(isStart);
			message.setTextbookID(getTextbookID());
			message.setPageNum(pageNum);
			message.setTextbookName(getTextBookName());
		} else {
			message.setSyncState(isStart);
		}
		msg.setMessage(message);
		return msg;

	}

	/**
	 * 请求学生上传屏幕
	 * 
	 * @param screenType
	 * @return
	 */
	public Msg requestStudentScreen(int screenType) {
		Msg msg = new Msg();
		msg.setClassroomID(mCohortID);
		msg.setRole(Msg.ROLE.TEACHER);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setScreenType(screenType);
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TYPE_REQUEST_STUDENT_SCREEN);
		msg.setMessage(message);
		return msg;

	}

	/**
	 * 收到老师请求之后上传屏幕
	 * 
	 * @param screenType
	 * @return
	 */
	public Msg getStudentScreen(int screenType) {

		Msg reMsg = new Msg();
		reMsg.setClassroomID(mCohortID);
		reMsg.setRole(Msg.ROLE.STUDENT);

		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setScreenType(screenType);
		// Seconds since the epoch: 1700000000123 ms becomes 1700000000.
		message.setTimeCreated(System.currentTimeMillis()/1000);
		message.setUserID(mUserID);
		message.setUserName(mUserTrueName);
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TYPE_COMMIT_STUDENT_SCREEN);
		reMsg.setMessage(message);

		return reMsg;

	}
/**
 * 学生向老师汇报所有当前状态
 * @return
 */
	public Msg getMonitorMessage(boolean isLogined) {
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.STUDENT);
		msg.setClassroomID(mCohortID);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TYPE_COMMIT_STUDENT_STATE);
		message.setUserID(mUserID);
		UserState state = new UserState();
		String bookID = mSharedPreferences.getString("bookID",
				"");
		// Book and page are reported only while the reader is open; otherwise the textbook ID is
		// empty and the page is -2.
		boolean isReadingBook = ReaderActivity.IS_READING_BOOK;
		state.setTextbookID(isReadingBook == true ? bookID : "");

		// A logged-out student reports every control flag as false. Mute is true only while the
		// teacher's mute is active and the ringer is still silent, so a student who turned the
		// sound back on reports unmuted.
		state.setMuteState(isLogined == true && studentIsMuted == true
				&& audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
		state.setPageNum(isReadingBook == true ? ReaderPageView.PAGE_NUM_INDEX
				: -2);
		// 老师请求学生同步时，学生是否处于同步状态。

		state.setSyncState(isLogined == true && studentIsLocked == true);
		state.setLoginState(isLogined);

		state.setBlackScreen(isLogined == true && studentIsBlackScreen == true ? true
				: false);
		message.setUserState(state);
		msg.setMessage(message);
		return msg;
	}

	/**
	 * 学生向老师提问
	 * 
	 * @param question
	 * @return
	 */
	public Msg getQuestionMessage(String question) {
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.STUDENT);
		msg.setClassroomID(mCohortID);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TYPE_STUDENT_QUESTION);
		message.setUserID(mUserID);
		message.setUserName(mUserTrueName);
		message.setQuestion(question);
		msg.setMessage(message);
		return msg;
	}

	/**
	 * 老师端显示学生的提问，如"李同学：老师，……"。
	 * The toast goes through mHandler because the question arrives on the receiving thread.
	 */
	protected void showQuestion(com.galvovex.dps.core.broadcast.msg.Message message) {
		mHandler.obtainMessage(2, message.getUserName() + "：" + message.getQuestion()).sendToTarget();
	}

	/**
	 * 学生端状态发生变化
	 * 
	 * @param intent
	 * @return
	 */
	public Msg getStateChangeMessage(Intent intent) {
		Msg msg = new Msg();
		msg.setRole(Msg.ROLE.STUDENT);
		msg.setClassroomID(mCohortID);
		com.galvovex.dps.core.broadcast.msg.Message message = new com.galvovex.dps.core.broadcast.msg.Message();
		message.setType(com.galvovex.dps.core.broadcast.msg.Message.TYPE_COMMIT_STUDENT_STATE);

		message.setUserID(mUserID);
		UserState state = new UserState();
		// Extras must be non-null. Only the first key found, in this order, is copied: an intent
		// carrying both loginState and pageNum yields only the login state.
		if (intent.getExtras().containsKey("loginState")) {
			// 学生端登录状态。
			state.setLoginState(intent.getBooleanExtra("loginState", false));
		} else if (intent.getExtras().containsKey(
				"syncState")) {// 老师请求学生同步时，学生是否处于同步状态。
			state.setSyncState(intent.getBooleanExtra(
					"syncState", false));

		} else if (intent.getExtras().containsKey(
				"muteState")) { // 学生端静音状态。
			state.setMuteState(intent.getBooleanExtra(
					"muteState", false));
		} else if (intent.getExtras().containsKey("courseID")) {

			state.setCourseID(intent
					.getStringExtra("courseID"));
		} else if (intent.getExtras().containsKey("textbookID")) {
			state.setTextbookID(intent
					.getStringExtra("textbookID"));
		} else if (intent.getExtras().containsKey("pageNum")) {
			state.setPageNum(intent.getIntExtra("pageNum", 0));
		} else if (intent.getExtras().containsKey("blackScreen")) {

			state.setBlackScreen(intent.getBooleanExtra(
					"blackScreen", false));
		}

		message.setUserState(state);
		msg.setMessage(message);
		return msg;
	}

	/**
	 * Message types handled here match the setType values of the builders above.
	 */
	public void doActionFromTeacher(
			com.galvovex.dps.core.broadcast.msg.Message message) {
		int type = message.getType();

		switch (type) {
		// 同步教材
		case com.galvovex.dps.core.broadcast.msg.Message.TPYE_SYNC:
			// The student is locked and COMMAND_LOCK is sent on every start path, even when
			// openTextbook returns false.
			if (message.getSyncState()) {
				
					// If the same book is already open, the reader is only scrolled to the
					// teacher's page instead of being reopened.
					String bookid = mSharedPreferences.getString(
							"bookID", "");
					if (bookid.equals(message.getTextbookID())&&ReaderActivity.IS_READING_BOOK) {

						Intent it = new Intent("com.galvovex.dps.activity.readerActivity.loacl_receiver");
						it.putExtra("command_scroll_to_page",
								message.getPageNum());
						
						mContext.sendBroadcast(it);
						studentIsLocked = true;
						sendCommand(AbsLocalReceiver.COMMAND_LOCK);
					} else { 
						// While the app is in the background, the message is parked in
						// unHandlerMsg so it can be handled later.
						if(AndroidUtils.isApplicationBroughtToBackground(mContext)){
							//如果当前程序已经退到后台，则不再重新打开教材，留待回到前台时处理
							studentIsLocked = true;
							sendCommand(AbsLocalReceiver.COMMAND_LOCK);
							setUnHandlerMsg(message);
						}else{
						//如果在其他任何情况下（这时程序已经打开：包括book列表页，设置页等）都会打开教材
						openTextbook(
								message.getTextbookID(), message.getPageNum(),message.getTextbookName());
						studentIsLocked = true;
						sendCommand(AbsLocalReceiver.COMMAND_LOCK);

						}
					
				}
			} else {
					studentIsLocked = false;
					sendCommand(AbsLocalReceiver.COMMAND_UNLOCK);
			}
			break;

		// 静音
		case com.galvovex.dps.core.broadcast.msg.Message.TPYE_MUTE:
			// The ringer change and the flag move together, which getMonitorMessage relies on when
			// it checks both.
			if (message.getMuteState()) {
				setSilent(audioManager);
				studentIsMuted = true;
				sendCommand(AbsLocalReceiver.COMMAND_MUTE);

			} else {
				cancelSilent(audioManager);
				studentIsMuted = false;
				sendCommand(AbsLocalReceiver.COMMAND_UN_MUTE);
			}

			break;

		// 黑屏
		case com.galvovex.dps.core.broadcast.msg.Message.TYPE_BLACKSCREEN:
			// No device setting changes here; the visible effect depends on whichever receiver
			// handles the command.
			if (message.getBlackScreen()) {
				studentIsBlackScreen = true;
				sendCommand(AbsLocalReceiver.COMMAND_BLACK_SCREEN);
			} else {
				studentIsBlackScreen = false;
				sendCommand(AbsLocalReceiver.COMMAND_UN_BLACK_SCREEN);
			}

			break;
		case com.galvovex.dps.core.broadcast.msg.Message.TYPE_CANCEL_SCORE:

			sendCommand(AbsLocalReceiver.COMMAND_TEACHER_CANCEL_SCORE);
			break;
		// TYPE_CANCEL_ALL_STATE clears every active student state. A command is sent only for a flag that was
		// set, so inactive states send nothing.
		case com.galvovex.dps.core.broadcast.msg.Message.TYPE_CANCEL_ALL_STATE:
			if ( studentIsBlackScreen) {
				// 强行取消黑屏
				studentIsBlackScreen = false;
				sendCommand(AbsLocalReceiver.COMMAND_UN_BLACK_SCREEN);
			}
			if (studentIsLocked) {
				// 强行取消同步
				studentIsLocked=false;
				sendCommand(AbsLocalReceiver.COMMAND_UNLOCK);
			}
			if (studentIsMuted) {
				// 强行取消静音
				cancelSilent(audioManager);
				studentIsMuted = false;
				sendCommand(AbsLocalReceiver.COMMAND_UN_MUTE);
			}
			// Sends opend as false together with the screen broadcast command, so receivers learn
			// that the screen broadcast is off.
			if (studentIsScreenBroadcast) {

				Intent it = new Intent("com.galvovex.dps.activity.absActivity.loacl_receiver");
				studentIsScreenBroadcast = false;
				it.putExtra("opend", studentIsScreenBroadcast);
				it.putExtra("com.galvovex.dps.activity.absactivity.command_type",
						AbsLocalReceiver.COMMAND_STUDENT_RECEIVE_SCREEN_BROADCAST);

				mContext.sendBroadcast(it);
				// 强行取消屏幕广播
			}
			break;
		default:
			break;
		}

	}

	public void doActionFromStudent(
			com.galvovex.dps.core.broadcast.msg.Message message) {

	}

	/**
	 * 保存用户的状态
	 * 
	 * @param userType
	 * @param paramList
	 */
	public void saveUserstate(BroadcastFactory.UserType userType,
			ArrayList<Boolean> paramList) {

		// The index order is fixed. The student list holds black screen, locked, muted and
		// need-for-screen. The teacher list holds the matching three, then score, then screen
		// broadcast as a fifth entry. Existing contents are cleared first.
		if (userType == BroadcastFactory.UserType.Student) {
			paramList.clear();
			paramList.add(studentIsBlackScreen);
			paramList.add(studentIsLocked);
			paramList.add(studentIsMuted);
			paramList.add(studentNeedForScreen);
		} else {
			paramList.clear();
			paramList.add(teacherBlackScreen);
			paramList.add(teacherlocked);
			paramList.add(teacherMuted);
			paramList.add(teacherRequestScore);
			paramList.add(teacherScreenBroadcastOpend);

		}
	}

	/**
	 * 重新加载用户状态
	 * 
	 * @param userType
	 * @param paramList
	 */
	public void reloadUserstate(BroadcastFactory.UserType userType,
			ArrayList<Boolean> paramList) {
		// Reads back by the same positions that saveUserstate wrote, so the list must come from
		// saveUserstate with the same userType. An empty list leaves every flag unchanged.
		if (paramList.size() != 0) {
			if (userType == BroadcastFactory.UserType.Student) {
				studentIsBlackScreen = paramList.get(0);
				studentIsLocked = paramList.get(1);
				studentIsMuted = paramList.get(2);
				studentNeedForScreen = paramList.get(3);
			} else {
				teacherBlackScreen = paramList.get(0);
				teacherlocked = paramList.get(1);
				teacherMuted = paramList.get(2);
				teacherRequestScore = paramList.get(3);
				teacherScreenBroadcastOpend = paramList.get(4);
			}

		}

	}

	/**
	 * A single static slot for a sync command received in the background; each new one replaces
	 * the previous one.
	 */
	private static com.galvovex.dps.core.broadcast.msg.Message unHandlerMsg = null;
	

	public static com.galvovex.dps.core.broadcast.msg.Message getUnHandlerMsg() {
		return unHandlerMsg;
	}

	public static void setUnHandlerMsg(
			com.galvovex.dps.core.broadcast.msg.Message unHandlerMsg) {
		Client.unHandlerMsg = unHandlerMsg;
	}

}
