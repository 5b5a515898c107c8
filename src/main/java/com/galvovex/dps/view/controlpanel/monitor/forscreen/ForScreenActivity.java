/*
 * Shows student screen captures full screen and feeds a MoreForScreenView with new captures and
 * score results that arrive as broadcasts. While the activity is resumed, a receiver listens for
 * two actions. A screen broadcast of type 2 is written to a PNG named by a random UUID on a
 * background thread, stored as a Screen row and pushed to the view. A score broadcast becomes a
 * ScreenScore passed to the view. On destroy it asks BroadcastService to cancel the for-screen
 * session, then releases the view.
 */
package com.galvovex.dps.view.controlpanel.monitor.forscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.db.business.ScreenSQLiteDatabase;
import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.db.entity.ScreenScore;
import com.galvovex.dps.founderclass.R;

import java.util.UUID;

public class ForScreenActivity extends AbsActivity{

	/**
	 * Intent action for incoming score results; the receiver registered in onResume handles it.
	 */
	public static final String ACTION_RECEIVE_STUDENT_SCORE ="com.galvovex.receive.student.score.action"; 
	private MyReceiver mReceiver = null;
	private MoreForScreenView screenView = null;
	
	/**
	 * Used only by the receiver to insert each incoming Screen; the view opens its own
	 * ScreenSQLiteDatabase.
	 */
	private ScreenSQLiteDatabase mScreenSQLiteDatabase = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		screenView = new MoreForScreenView(this);		
		setContentView(screenView.getView());
		
		mScreenSQLiteDatabase = new ScreenSQLiteDatabase(this);
		
	}
	
	protected void onResume(){
		super.onResume();
		// The receiver is created once and reused across resume cycles; each registration here is
		// matched by the unregister in onPause.
		if(mReceiver == null)
			mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();	
		filter.addAction("com.galvovex.dps.monitor.broadcast.student.screen");
		filter.addAction(ACTION_RECEIVE_STUDENT_SCORE);
		registerReceiver(mReceiver, filter);
		
		// The view reports clicks on its score button and on the score dialog's close; the score
		// button hides the top and bottom bars and the close view shows them again.
		screenView.setOnIViewClickListener(new ForScreenView.IViewClickListener(){
			public void onClick(ForScreenView view,View target){
				MoreForScreenView screenView = (MoreForScreenView)view;
				switch(target.getId()){
				case R.id.img_teacher_score_close:
					screenView.showBar();
					break;
				case R.id.img_forscreen_student_score:
					screenView.hiddenBar();
					break;
				}
			}
		});
	}
	
	protected void onPause(){
		super.onPause();
		if(mReceiver != null){
			// Broadcasts sent while the activity is paused are not delivered to it.
			unregisterReceiver(mReceiver);
		}
	}
	private String getUUID(){
		return UUID.randomUUID().toString();
	}
	
	protected void onDestroy(){
		super.onDestroy();
		
		Intent it = new Intent(this,BroadcastService.class);
		// Commands go to the service as the enum ordinal under "broadcast_service", the same
		// scheme the view uses for its requests.
		it.putExtra("broadcast_service", BroadcastCommand.TEACHER_CANCEL_FOR_SCREEN.ordinal());
		startService(it);
		// After this call the view's list, icon cache and databases are null, so the reference is
		// dropped.
		screenView.releaseResource();
		screenView = null;
	}
	
	class MyReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.galvovex.dps.monitor.broadcast.student.screen".equals(action))
			{
				Bundle bundle = new Bundle();
				bundle = intent.getExtras();
				int type = bundle.getInt("screen_type");
				
				// Only type 2 broadcasts become screens; any other type is ignored.
				if(type == 2)
				{
					String studentID = bundle.getString("monitor.student_id");
					byte[] buffer = bundle.getByteArray("screen_data");
					String studentName = bundle.getString("user_true_name");
					String uuid = getUUID();
					// The UUID is both the file name and the Screen ID, so GalleryAdapter can
					// rebuild this path from screen.getID().
					String localPath = "/mnt/sdcard/FounderClass/data/screen/"+uuid+".png";
					if(buffer != null)
					{
						// The row insert and view update below do not wait for this write to
						// finish.
						SaveThread saveThread = new SaveThread(buffer, localPath);
						saveThread.start();
					    Screen screen = new Screen();
						screen.setID(uuid);
						// New screens start out unscored.
						screen.setScore(false);
						screen.setTimeCreated(System.currentTimeMillis());
						screen.setUserID(studentID);
						screen.setUserName(studentName);
						
						mScreenSQLiteDatabase.insert(screen);
						screenView.receiveScreen(screen);
					}
				}
			}else if(ACTION_RECEIVE_STUDENT_SCORE.equals(action)){
				ScreenScore screenScore = new ScreenScore();
				
				// A missing score value reads as 0f.
				screenScore.setScore(intent.getFloatExtra("scoreValue", 0f));
				screenScore.setScoreUserID(intent.getStringExtra("userID"));
				screenScore.setScoreUserName(intent.getStringExtra("userName"));
				// The screen ID links the score to the Screen ID the view sent with
				// TEACHER_REQUEST_SCORE.
				screenScore.setID(intent.getStringExtra("screenID"));
				screenScore.setComment(intent.getStringExtra("comment"));
				screenView.receiveScreenScore(screenScore);
				
			}
	
		}
	}
	
	/**
	 * Each saved screen gets its own thread, which holds the buffer and path until the write
	 * completes.
	 */
	class SaveThread extends Thread{

		private byte[] mBt = null;
		private String mPath = null;
		public SaveThread(byte[] bt, String path){
			mBt = bt;
			mPath = path;
		}
		public void run(){
			FileUtils.saveBuffer(mPath, mBt);
		}
		
	}
	

}
