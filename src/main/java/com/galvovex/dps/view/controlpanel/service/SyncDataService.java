/*
 * Runs a background sync of education records on a repeating timer, driven by command codes sent
 * in start intents. onCreate reads the user id, book id and sync period (in minutes) from the
 * private "data" preferences. onStartCommand reads the SYNC_COMMAND extra and then starts the
 * Timer, stops it, or stores a new period. The Timer is the only state the commands share:
 * starting replaces any running Timer, and stopping or onDestroy cancels it.
 */
package com.galvovex.dps.view.controlpanel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.sync.SynEducationRecordManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时后台同步的service.
 */
public class SyncDataService extends Service {

	
	private static final String TAG = "SyncDataService";
	
	private Timer mTimer = null;
	
	/**
	 * Sync interval in milliseconds, converted from minutes; the default of 10 minutes gives 10 *
	 * 60 * 1000 = 600000.
	 */
	private long period = 0;
	
	private String mUserId = null;
	private String mBookId = null;
	
	/**
	 * 命令字段.
	 */
	public static final String SYNC_COMMAND = "sync_command";
	
	public static final int START_SYNC_COMMAND = 0;
	
	public static final int STOP_SYNC_COMMAND = 1;
	
	public static final int SYNC_PERIOD_CHANGED = 2;
	
	public static final String SYNC_PERIOD = "sync_period";
	

	@Override
	public void onCreate() {
		super.onCreate();
		LogTag.i(TAG, "onCreate");
		
		//读取共享参数
		SharedPreferences sp = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", null);
		mBookId = sp.getString("bookID", null);
		period = sp.getInt("auto_sync_duration", 10) * 60 * 1000; 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra yields -1, which falls through to the default case and does nothing.
		int command = intent.getIntExtra(SYNC_COMMAND, -1);
		
		LogTag.i(TAG, "onStartCommand");
		
		switch (command) {
		case START_SYNC_COMMAND:
			startSyncData();
			break;
		case STOP_SYNC_COMMAND:
			stopSyncData();
			break;
		case SYNC_PERIOD_CHANGED:
			// Only the stored value changes; a running Timer keeps its old interval until the next
			// START_SYNC_COMMAND reschedules it.
			period = intent.getIntExtra(SYNC_PERIOD, 10) * 60 * 1000;
			break;
		default:
			break;
		}
		// If the process is killed, the system restarts the service and delivers the last intent
		// again, so its command runs again.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTag.i(TAG, "onDestroy");
		stopSyncData();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 启动同步.
	 */
	private void startSyncData() {
		
		// Cancelling first keeps repeated start commands from stacking several Timers that would
		// each run the sync.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		} 
		mTimer = new Timer();
		// A delay of 0 runs the first sync at once, then every period milliseconds. Timer.schedule
		// throws IllegalArgumentException if period is not positive.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's own thread, using the ids read in onCreate.
				SynEducationRecordManager.SyncEducationRecord(SyncDataService.this, 
						 mUserId, 
						 mBookId, 
						 null);
			}
		}, 0, period);
	}
	
	/**
	 * 停止同步.
	 */
	private void stopSyncData () {
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
}
