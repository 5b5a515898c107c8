/*
 * Base activity that connects every screen to the classroom broadcast system. onResume registers a
 * new AbsLocalReceiver. For a student it replays the current classroom state as numbered receiver
 * commands: black screen, lock with a pending page or textbook switch, mute, notification and
 * screen request. For a teacher it restarts a repeating screen-broadcast loop driven by mHandler.
 * onPause sends the student's pause commands or stops the teacher's loop, then unregisters and
 * drops the receiver, so each resume works with a new one. The activity also shows an optional
 * unread-message badge loaded in the background and a GeneralButton panel, both created on the
 * first resume.
 */
package com.galvovex.dps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.broadcast.AbsLocalReceiver;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.view.annotation.OnActivityResultListener;
import com.galvovex.dps.view.controlpanel.GeneralButton;
import com.galvovex.dps.view.controlpanel.IBtnClickListener;
import com.galvovex.dps.view.html5.IHtml5ExamListener;
import com.galvovex.dps.view.message.MessageActivity;

import java.io.File;

/**
 * 类名称：AbsActivity 
 * <p>类描述：本类主要实现了广播的接收
 */
public abstract class AbsActivity extends Activity
{
	/**
	 * Inflated on the first resume only when the message server flag is on; otherwise it stays
	 * null.
	 */
	public FrameLayout mMessageView;
	private GeneralButton mGeneralButton;
	/**
	 * Set by subclasses through needNotification; a student's resume then sends command 9 and the
	 * matching pause sends 8.
	 */
	private boolean mIsNeedNotificationView = false;
	private boolean mIsNeedMessage = false;
	private SharedPreferences sp;
	/** 广播接收器 */
	private AbsLocalReceiver mReceiver = null;

	// 要更改消息数量
	private TextView messageTextView;
	private LearningCenterUtils mCenterUtils;
	private String mUserID;
	/**
	 * Given to each new receiver in onResume so that counts it reports reach the badge.
	 */
	private IMessageListener iMessageListener = new IMessageListener()
	{
		public void changeMessageCount(int count)
		{
			updateMessageCount(count);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		String isOpenMessageServer = sp.getString("message_server_is_open", "0");
		// Any stored value other than "1", including the default "0", keeps both the badge and the
		// message lookup off.
		mIsNeedMessage = isOpenMessageServer.equals("1");
		mCenterUtils = new LearningCenterUtils(this);
		mUserID = sp.getString("user_id", "");
	}

	protected void needNotification(boolean isNeed)
	{
		mIsNeedNotificationView = isNeed;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// mGeneralButton is first created in onResume, so this method and the two GeneralButton
		// methods below depend on onResume having run at least once.
		mGeneralButton.changeConfiguration();
	}

	/**
	 * 功能点击监听
	 */
	public void setOnGeneralButtonListener(IBtnClickListener listener)
	{
		mGeneralButton.setOnBtnClickListener(listener);
	}

	/**
	 * 通知控制面板相应功能状态改变
	 */
	public void notifyGeneralButtonStateChanged(int buttonId)
	{
		mGeneralButton.notifyGeneralBtnForControlStateChanged(buttonId);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		DurationStatistisUtil.checkClientActiveTime();
		if (mReceiver == null)
		{
			mReceiver = new AbsLocalReceiver(this);
		}
		// Registered on every resume and unregistered in onPause, which keeps registration limited
		// to the time the activity is in front.
		registerReceiver(mReceiver, new IntentFilter("com.galvovex.dps.activity.absActivity.loacl_receiver"));
		// 当接受一些广播通知显示黑屏或者锁屏的时候,不论什么activity转到前台便显示黑屏或者锁屏
		if (DPSApplication.mUserType != null)
		{
			// Student state lives on Client, so whichever activity comes to the front applies it
			// again.
			if (DPSApplication.mUserType.equals("student"))
			{
				if (Client.isStudentBlackScreen())
				{
					mReceiver.sendCommand(1, this, null);
				}

				if (Client.isStudentLocked())
				{
					// A pending teacher message is handled once and cleared below, and the lock is
					// applied whatever the outcome.
					if (Client.getUnHandlerMsg() != null)
					{
						com.galvovex.dps.core.broadcast.msg.Message msg = Client.getUnHandlerMsg();
						String currentTextbookID = sp.getString("bookID", "");
						// When the same textbook is already open in the reader, only the page
						// changes, through a broadcast carrying the requested page number to the
						// reader's receiver.
						if (currentTextbookID.equals(msg.getTextbookID()) && ReaderActivity.IS_READING_BOOK)
						{
							// 这里处理，那么在当前界面等待远程翻页
							Intent intent = new Intent("com.galvovex.dps.activity.readerActivity.loacl_receiver");
							intent.putExtra("command_scroll_to_page", msg.getPageNum());
							sendBroadcast(intent);
							Client.setStudentLocked(true); // 直接锁屏
						}
						else
						{
							try
							{
								TextBookSQLiteDatabase db = new TextBookSQLiteDatabase(this);
								// Otherwise the book is looked up as this user's synced local file
								// in the downloads directory; if that file is missing, the student
								// only gets a toast asking them to download it.
								String localName = db.getSyncTextBookLocalName(
										msg.getTextbookID(), mUserID);
								String path = "/mnt/sdcard/FounderClass/downloads" + File.separator
										+ localName;
								db.close();
								File source = new File(path);
								if (!source.exists())
								{
									Toast.makeText(
											AbsActivity.this,
											"老师要上教材《" + msg.getTextbookName() + "》了，赶快从云端书架上下载吧！",
											Toast.LENGTH_SHORT).show();
								}
								else
								{
									// 不是正在上这本课，去上老师要上的课
									DPSApplication.excutionService.loadJournalData(source);
									// The new book id is saved before the open reader is finished
									// and a new reader is started in a new task at the teacher's
									// page.
									sp.edit().putString("bookID", msg.getTextbookID()).commit();
									// 关闭已打开的阅读界面
									Activity absActivity = ReaderActivity.getInstance();
									if (absActivity != null)
									{
										absActivity.finish();
									}
									Intent intent = new Intent(this, ReaderActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("pagerIndex", msg.getPageNum()); // 设置要上的第几页
									intent.putExtra("bookID", msg.getTextbookID()); // bookID传入
									intent.putExtras(bundle);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
							catch (Exception e)
							{
								// Any exception in this branch, including one from the database
								// lookup, ends in a failure toast, and the pending message is
								// still cleared afterwards.
								e.printStackTrace();
								Toast.makeText(AbsActivity.this,
										"打开教材《" + msg.getTextbookName() + "》失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
						Client.setUnHandlerMsg(null); // 置空
					}
					Client.setStudentLocked(true);
					mReceiver.sendCommand(5, this, null);
				}
				if (Client.isStudentIsMuted())
				{
					mReceiver.sendCommand(3, this, null);
				}
				if (mIsNeedNotificationView)
				{
					mReceiver.sendCommand(9, this, null);
				}

				if (Client.studentNeedForScreen())
				{
					mReceiver.sendCommand(12, this, null);
				}

			}
			else if (DPSApplication.mUserType.equals("teacher"))
			{
				// The loop is restarted from this activity because the previous activity's onPause
				// removed its handler callbacks.
				if (Client.getTeacherScreenBroadcastState())
				{
					cancelScreenBroadcast();
				}
			}
		}
		/* 恢复服务状态 */
		Intent clientIntent = new Intent(this, BroadcastService.class);
		// The service is started with the NONE ordinal on every resume; if the service is already
		// running, startService just delivers this intent to it again.
		clientIntent.putExtra("broadcast_service", BroadcastCommand.NONE.ordinal());
		startService(clientIntent);

		// 在后台进行统计
		DurationStatistisUtil.check(this);

		if (mIsNeedMessage)
		{
			// The badge is inflated and added to the content only once per activity; later resumes
			// reattach the listener to the new receiver and reload the count.
			if (mMessageView == null)
			{
				mMessageView = (FrameLayout) LayoutInflater.from(this).inflate(
						R.layout.notify_message_tip, null);
				initMessageView();
			}
			mReceiver.setIMessageListener(iMessageListener);

			LoadMessageNum llist = new LoadMessageNum();
			String userID = sp.getString("user_id", "");
			llist.execute(userID);
		}
		// The panel is built once and rendered again on each resume.
		if (mGeneralButton == null)
		{
			mGeneralButton = new GeneralButton(this);
		}
		// 面板
		mGeneralButton.onRender();
	}

	/*
	 * 消息按钮初始化
	 */
	private void initMessageView()
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mMessageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(AbsActivity.this, MessageActivity.class);
				startActivity(intent);
			}
		});
		addContentView(mMessageView, params);
		messageTextView = (TextView) mMessageView.findViewById(R.id.notify_message_tip_count);
	}

	/**
	 * 对新信息的数量修改
	 */
	private void updateMessageCount(int count)
	{
		// A zero count hides the badge text, and any other count is shown as its number.
		if (count == 0)
		{
			messageTextView.setVisibility(View.INVISIBLE);
		}
		else
		{
			messageTextView.setVisibility(View.VISIBLE);
			messageTextView.setText((count + ""));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ((DPSApplication.mUserType != null))
		{
			if (DPSApplication.mUserType.equals("student"))
			{
				// These commands mirror onResume: black screen sends 1 on resume and 2 here, and
				// the notification view sends 9 on resume and 8 here.
				mReceiver.sendCommand(6, this, null);
				mReceiver.sendCommand(4, this, null);
				mReceiver.sendCommand(13, this, null);

				if (Client.isStudentBlackScreen())
				{
					mReceiver.sendCommand(2, this, null);
				}
				if (mIsNeedNotificationView)
				{
					mReceiver.sendCommand(8, this, null);
				}
			}
			else if (DPSApplication.mUserType.equals("teacher"))
			{
				if (Client.getTeacherScreenBroadcastState())
				{
					// The handler is stopped first so that a scheduled loop message cannot send
					// command 17 through the receiver that is dropped below.
					mHandler.removeCallbacksAndMessages(null);
					mReceiver.removeScreenBroadcast();
				}
			}
		}
		unregisterReceiver(mReceiver);
		// After this the field is null, so any use of mReceiver between onPause and the next
		// onResume finds no receiver.
		mReceiver.onDestory();
		mReceiver = null;
		DurationStatistisUtil.check(this);
	}

	public void cancelScreenBroadcast()
	{
		// Removing queued messages before sending one leaves a single loop message pending, so the
		// 2.5-second cycle is not duplicated.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessage(1);
	}

	public void startScreenBroadcast()
	{
		mHandler.sendEmptyMessage(1);
	}

	public void pauseScreenBroadcast()
	{
		mHandler.removeMessages(1);
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Each message sends command 17 once. While the teacher's broadcast state stays on,
			// the message reschedules itself 2 * 1250 = 2500 ms later; once the state is off, that
			// last send ends the loop.
			if (msg.what == 1)
			{
				if (Client.getTeacherScreenBroadcastState())
				{
					mReceiver.sendCommand(17, AbsActivity.this, null);
					mHandler.sendEmptyMessageDelayed(1, 2 * 1250);
				}
				else
				{
					mReceiver.sendCommand(17, AbsActivity.this, null);
				}
			}
		};
	};

	public class LoadMessageNum extends AsyncTask<String, Void, Integer>
	{
		private String serverIP;

		@Override
		protected void onPreExecute()
		{
			// Read on the UI thread before the background work starts.
			serverIP = sp.getString("serverIP", "");
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			String URL;
			// An empty user id skips the network lookup and reports zero, which hides the badge.
			if ("".equals(params[0]))
			{
				return 0;
			}
			URL = serverIP + "/api?method=getNewMessage";
			return mCenterUtils.getNewMessageNum(URL, params[0]);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			updateMessageCount(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when a listener has been set; otherwise only the base class
		// handles them.
		if (onActivityResultListener != null)
		{
			onActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	private OnActivityResultListener onActivityResultListener;

	public OnActivityResultListener getOnActivityResultListener()
	{
		return onActivityResultListener;
	}

	public void setOnActivityResultListener(
			OnActivityResultListener onActivityResultListener)
	{
		this.onActivityResultListener = onActivityResultListener;
	}
	
	public void setIHtml5ExamListener(IHtml5ExamListener iHtml5ExamListener)
	{
		// Creates the receiver early if this is called before the first resume, and onResume keeps
		// that receiver. onPause drops it, though, so a listener set here does not carry over to
		// the receiver a later resume creates.
		if(mReceiver==null)
		{
			mReceiver = new AbsLocalReceiver(this);
		}
		mReceiver.setIHtml5ExamListener(iHtml5ExamListener);
	}

	/**
	 * Implemented by iMessageListener, which is handed to the receiver; each call updates the
	 * badge with the new count.
	 */
	public interface IMessageListener
	{
		public void changeMessageCount(int count);
	}
}
