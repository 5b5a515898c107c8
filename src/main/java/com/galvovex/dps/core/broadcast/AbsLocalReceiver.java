package com.galvovex.dps.core.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.activity.ReceiveBroadcastScreenActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.monitor.score.StudentScoreView;
import com.galvovex.dps.view.html5.IHtml5ExamListener;
import com.galvovex.dps.view.notification.NotificationView;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives local command broadcasts and shows or removes overlay windows through WindowManager.
 * The context passed in must be an Activity, because screenshots and starting the broadcast screen
 * cast it to Activity.
 */
public class AbsLocalReceiver extends BroadcastReceiver
{
    public static final String MESSAGE_FROM_LEARNING_CENTER = "message_from_learning_center";

    public interface IMessageChangedListener 
    {
        public void messageChanged(int state);
    }
    
    private ImageView mImgMute = null;
    private ImageView mImgLock = null;
    private ImageView mImgForScreen = null;
    private ImageView mImgScreenBroadcast = null;
    private StudentScoreView mStudentScoreView=null;
    private NotificationView mNotificationView = null;
    /**
     * Read by getIconStateLayoutParams to pick the icon position, so each case sets it before
     * calling addImageView.
     */
    private  int currentCommand=0;
    private WindowManager mWm = null;
    private View layout = null;
    private WindowManager.LayoutParams moveTextLayoutParams = null;
    private WindowManager.LayoutParams mForScreenLayoutParams = null;
    private WindowManager.LayoutParams mScreenBroadcastLp=null;
    private IMessageChangedListener mMessageListener = null;
    private AbsActivity.IMessageListener mIMessageListener = null;
    
    /**
     * Lets a touch listener show the toast by posting a message. Only what == 1 is handled, and
     * the Handler binds to the looper of the thread that builds this receiver.
     */
    Handler mHandler = new Handler()
    {
      public void handleMessage(Message msg) 
      {
        if(msg.what == 1)
          Toast.makeText(mContext, "正在投屏", Toast.LENGTH_SHORT).show();
      }
    };
    
    public static final String ACTION_LOCAL_RECEIVER_ACTION = "com.galvovex.dps.activity.absActivity.loacl_receiver";
        
    public static final String COMMAND_TYPE = "com.galvovex.dps.activity.absactivity.command_type";
    public static final int COMMAND_BLACK_SCREEN = 0X01;
    public static final int COMMAND_UN_BLACK_SCREEN = 0X02;
    public static final int COMMAND_MUTE = 0X03;
    public static final int COMMAND_UN_MUTE = 0X04;
    public static final int COMMAND_LOCK = 0X05;
    public static final int COMMAND_UNLOCK = 0X06;
    public static final int COMMAND_PUBLISH_MESSAGE_FROM_LC = 0X07;
    public static final int COMMAND_REMOVE_NOTIFICATION = 0X08;
    public static final int COMMAND_ADD_NOTIFACATION = 0X09;
    
    public static final int COMMAND_REQUEST_STUDENT_SCREEN = 0X0A;
    public static final int COMMAND_REQUEST_STUDENT_SMALL_SCREEN = 0X0B;
    public static final int COMMAND_FOR_SCREEN = 0X0C;
    public static final int COMMAND_CANCEL_FOR_SCREEN= 0X0D;
    public static final int COMMAND_TEACHER_QUEST_SCORE = 0X0E;
    public static final int COMMAND_TEACHER_CANCEL_SCORE = 0X0F;
    public static final int COMMAND_STUDENT_COMMIT_SCORE = 0X10;
    public static final int COMMAND_TEACHER_SCREEN_BROADCAST= 0X11;
    public static final int COMMAND_STUDENT_RECEIVE_SCREEN_BROADCAST= 0X12;
    private Context mContext;
    
    public AbsLocalReceiver(Context context) 
    { 
  		if(mWm == null) 
  		{
  				mWm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
  		}
      mContext = context;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        if(ACTION_LOCAL_RECEIVER_ACTION.equals(intent.getAction()))
        {
            // A missing extra yields -1, which matches no case and falls through to the default
            // branch.
            final int command = intent.getIntExtra(AbsLocalReceiver.COMMAND_TYPE, -1);
            if(command != COMMAND_PUBLISH_MESSAGE_FROM_LC)
                sendCommand(command, context, intent);
            else
            {
                String messageFromLearningCenter = intent.getStringExtra(MESSAGE_FROM_LEARNING_CENTER);  
                if(!messageFromLearningCenter.equals(""))  
                {  
                    try 
                    {  
                        JSONObject object = new JSONObject(messageFromLearningCenter);  
                        if(object.has("message") && object.getJSONObject("message").has("content"))   
                        {  
                            String content = object.getJSONObject("message").getString("content");  
                            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
                        }
                        // For type "4" the raw message string, not the parsed object, goes to the
                        // exam listener.
                        if(object.has("type") && object.getString("type").equals("4") && mIHtml5ExamListener != null)
                        {
                            mIHtml5ExamListener.collectExam(messageFromLearningCenter);
                        }
                    } 
                    catch (JSONException e) 
                    {  
                        e.printStackTrace();  
                    }
                }
                // Runs even when the message is empty or fails to parse, so every message is
                // stored and counted.
                NotificationView.addMessage(messageFromLearningCenter);
                if(mIMessageListener != null)
                  mIMessageListener.changeMessageCount(NotificationView.getUnReadMessageCount());
            }
        }
    }
        
    /**
     * Adds the view only while it is detached, so a repeated command does not add a second window.
     * The for-screen icon reuses cached params so its dragged position survives hide and show.
     * Other icons get fresh params built from currentCommand.
     */
    private void addImageView(ImageView img, int resourceID,Context context) 
    {
      if(img != null && img.getParent() == null) 
      {
            img.setBackgroundColor(0x00000000);
            img.setImageResource(resourceID);
            if(resourceID!=R.drawable.student_for_screen){
            	mWm.addView(img, getIconStateLayoutParams());
            }else{
            	mWm.addView(img, getForScreenLayoutParams());
            }
      }
    }
    
    private void removeImageView(ImageView img) 
    {
      if(img != null && img.getParent() != null) 
      {
        mWm.removeView(img);
      }
    }
    
    private void addNotificationView(View view) 
    {
        if(view != null && view.getParent() == null) 
        {
              mWm.addView(view, getNotificationLayoutparams());
        }
    }
    
    private void removeNotification(View view) 
    {
      if(view != null && view.getParent() != null) 
      {
        mWm.removeView(view);
      }
    }

      /**
       * Shared by both drag listeners to hold the last raw touch point between move events.
       */
      int lastX, lastY;  
     
    public void sendCommand(int type, Context context, Intent intent)
    {
        switch(type) 
        {
            case COMMAND_BLACK_SCREEN: 
            {
                addBlackScreenView(context);
            }
                break;
            case COMMAND_UN_BLACK_SCREEN: 
            {
                removeBlackScreenView(context);
            }
                break;
            case COMMAND_MUTE: 
            {
            	  currentCommand=COMMAND_MUTE;
            		if(mImgMute == null)
            		{
                  mImgMute = new ImageView(context);
            		}
              addImageView(mImgMute, R.drawable.mute_state,context);
            }
                break;
            case COMMAND_UN_MUTE:
            {
              removeImageView(mImgMute);
            }
                break;
            case COMMAND_LOCK: 
            {
            	  currentCommand=COMMAND_LOCK;
                // The listener hears about the lock before the lock icon is added.
                if(mMessageListener != null)
                    mMessageListener.messageChanged(COMMAND_LOCK);
                if(mImgLock == null) 
              	{
                  mImgLock = new ImageView(context);
              	}
              addImageView(mImgLock, R.drawable.lock_screen_state,context);
            }
                break;
            case COMMAND_UNLOCK: 
            {
              removeImageView(mImgLock);
              if(mMessageListener != null)
                  mMessageListener.messageChanged(COMMAND_UNLOCK);
            }
                break;
            // Expects an earlier COMMAND_ADD_NOTIFACATION to have created mNotificationView.
            case COMMAND_REMOVE_NOTIFICATION:
                removeNotification(mNotificationView.getView());
                mNotificationView.onPause();
                break;
            case COMMAND_ADD_NOTIFACATION:
                if(mNotificationView == null)
    				mNotificationView = new NotificationView(context);
    			mNotificationView.onResume();
                addNotificationView(mNotificationView.getView());
                break;
            case COMMAND_TEACHER_QUEST_SCORE:
            	// Only one score view exists at a time; a new request while one is open is
            	// ignored.
            	if(mStudentScoreView==null)
            	{
            		mStudentScoreView=new StudentScoreView(mContext, intent);
            		final WindowManager wm = mWm;
            		wm.addView(mStudentScoreView.getView(), getScoreLP());
            		// Closing removes the window, also after onDestory, and clears the field, so the
            		// next request builds a fresh view.
            		mStudentScoreView.setOnIScoreExitListener(new StudentScoreView.IScoreExitListener(){
  						@Override
  						public void onClose(View v) {
  							if(mStudentScoreView!=null)
  		                    {
  								wm.removeView(mStudentScoreView.getView());
  		                        mStudentScoreView.destory();
  		                        mStudentScoreView = null;
  		                    }
  						}
            			
            		});
            	}
            	break;
            case COMMAND_TEACHER_CANCEL_SCORE:
            	if(mStudentScoreView!=null&&mStudentScoreView.getView().getParent() !=null)
            	{
            		mWm.removeView(mStudentScoreView.getView());
            		mStudentScoreView.destory();
            		mStudentScoreView = null;
            	}
            	break;
            case COMMAND_REQUEST_STUDENT_SCREEN:
            {
                // The data is null when the decor view has not been laid out yet, and then nothing
                // is sent.
                byte[] data = Bitmap2Bytes(takeScreenShot(context, false));
                if (data != null){
                    Intent service = new Intent(context, BroadcastService.class);
                    service.putExtra("screen_data", data);
                    service.putExtra("broadcast_service", BroadcastCommand.STUDENT_SEND_SCREEN.ordinal());
                    context.startService(service);
                }
            }
                break;
            case COMMAND_REQUEST_STUDENT_SMALL_SCREEN:
            {	
                // Same as above, but the shot is scaled to 212x158 before encoding.
                byte[] data = Bitmap2Bytes(takeScreenShot(context, true));	 
                if (data != null){
                    Intent service = new Intent(context, BroadcastService.class);
                    service.putExtra("screen_data", data);
                    service.putExtra("broadcast_service", BroadcastCommand.STUDENT_SEND_SMALL_SCREEN.ordinal());
                    context.startService(service);
                }
            }
                break;
            case COMMAND_FOR_SCREEN:
            {
            	currentCommand=COMMAND_FOR_SCREEN;
            	// The touch listener is attached once, when the view is created, and reused on
            	// later shows.
            	if(mImgForScreen == null)
        		{
            		mImgForScreen = new ImageView(context);
    	    		mImgForScreen.setOnTouchListener(new View.OnTouchListener()
	            	{ 
	            		int startX; 
	            		int startY;
		    			       
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int eventaction=event.getAction();
						
						switch(eventaction) 
						{ 
								   case MotionEvent.ACTION_DOWN:  
										      // lastX and lastY track each move step, while startX
										      // and startY keep the down point for tap detection.
										      lastX = (int) event.getRawX();
										     lastY = (int) event.getRawY();
										     startX = (int) event.getRawX(); 
										     startY = (int) event.getRawY();
										     break; 
										    
								   case MotionEvent.ACTION_MOVE: 
											     int dx = (int) event.getRawX() - lastX; 
											     int dy = (int) event.getRawY() - lastY;
											     
											     // With BOTTOM gravity, y counts upward from the
											     // bottom edge, so a finger moving down lowers y. A
											     // 30 px downward drag takes y from 200 to 170.
											     mForScreenLayoutParams.x += dx;
											     mForScreenLayoutParams.y -= dy;
											     mWm.updateViewLayout(v, mForScreenLayoutParams);
											     lastX = (int) event.getRawX();
											     lastY = (int) event.getRawY();
										       break; 
								    
								   case MotionEvent.ACTION_UP:  
										     lastX = (int) event.getRawX();
										     lastY = (int) event.getRawY();
										     // a tap, not a drag, sends the screen
										     if(Math.abs(lastX-startX)<5 && Math.abs(lastY-startY)<5) 
										     {
										    	  mHandler.sendEmptyMessage(1);
										    	  // Uses the receiver's stored context, which must be
										    	  // the Activity to screenshot.
										    	  byte[] data = Bitmap2Bytes(takeScreenShot(mContext,false)); 
										    	  if (data != null){
								                  	Intent service = new Intent(mContext, BroadcastService.class);
								                  	service.putExtra("screen_data", data);
								                  	service.putExtra("broadcast_service", BroadcastCommand.STUDENT_SEND_SCREEN_FOR_SCREEN.ordinal());
								                  	mContext.startService(service);
							                	}
										     }
											 break; 
						} 
					return true;
					} });
        		}
              addImageView(mImgForScreen, R.drawable.student_for_screen,context);
              
            	
            }
            	break;
            case COMMAND_CANCEL_FOR_SCREEN:
            {
            	removeImageView(mImgForScreen);
            }
            	break;
            case COMMAND_TEACHER_SCREEN_BROADCAST:
            {
            	currentCommand=COMMAND_TEACHER_SCREEN_BROADCAST;
            	// One command toggles the broadcast. When the state is true, it shows the icon and
            	// sends one frame. When false, it removes the icon and sends the command with no
            	// screen_data.
            	if(Client.getTeacherScreenBroadcastState())
            	{
            		if(mImgScreenBroadcast==null)
            		{
            			mImgScreenBroadcast=new ImageView(mContext);
            			mImgScreenBroadcast.setOnTouchListener(new View.OnTouchListener()
    	            	{ 
    		    			       
    					@Override
    					public boolean onTouch(View v, MotionEvent event) {
    						int eventaction=event.getAction();
    						
    						switch(eventaction) 
    						{ 								    
    								   case MotionEvent.ACTION_DOWN:  
												      lastX = (int) event.getRawX();
												     lastY = (int) event.getRawY();
										       break; 
												    
								   case MotionEvent.ACTION_MOVE: 
											     int dx = (int) event.getRawX() - lastX; 
											     int dy = (int) event.getRawY() - lastY;
											     
											     // With RIGHT|TOP gravity, x counts leftward from the
											     // right edge, so moving right lowers x. A 20 px move
											     // right takes x from 70 to 50. y counts down from
											     // the top.
											     mScreenBroadcastLp.x -= dx;
											     mScreenBroadcastLp.y += dy;
											     mWm.updateViewLayout(v, mScreenBroadcastLp);
											     lastX = (int) event.getRawX();
											     lastY = (int) event.getRawY();
										       break; 
								    
								   case MotionEvent.ACTION_UP:  
												 break; 
    						} 
    					return true;
    					} });
            		}
            		if(mImgScreenBroadcast.getParent() == null){
            			 addImageView(mImgScreenBroadcast, R.drawable.broadcast_state,mContext);
            		}
					 // Each command sends a single frame.
					 byte[] dataScreen = Bitmap2Bytes(takeScreenShot(context,false));
             if (dataScreen != null){
                 Intent serviceScreen = new Intent(context, BroadcastService.class);
                 serviceScreen.putExtra("screen_data", dataScreen);
                 serviceScreen.putExtra("broadcast_service", BroadcastCommand.TEACHER_SCREEN_BROADCAST.ordinal());
                 context.startService(serviceScreen);
             }  
            	}
            	else{
            		removeImageView(mImgScreenBroadcast);
            		Intent serviceScreen = new Intent(context, BroadcastService.class);
                serviceScreen.putExtra("broadcast_service", BroadcastCommand.TEACHER_SCREEN_BROADCAST.ordinal());
                context.startService(serviceScreen);
            	}
            }
            	break;
            case COMMAND_STUDENT_RECEIVE_SCREEN_BROADCAST:
            {
                // The flag defaults to false, and nothing opens when it is absent.
                boolean opend=intent.getBooleanExtra("opend", false);
                if(opend){
    	        	Intent receiverScreenIt=new Intent(mContext, ReceiveBroadcastScreenActivity.class);
    	        	byte[] data=intent.getByteArrayExtra("screen_broadcast_data");
    	        	receiverScreenIt.putExtra("screen_broadcast_data", data);
    	        	((Activity)mContext).startActivity(receiverScreenIt);
                }
            }
            	break;
            default:
            {
            }
                break;
        }
    }
    
    public void removeScreenBroadcast(){
    	removeImageView(mImgScreenBroadcast);
    }
    
    /**
     * Adds the black view once, then lifts the lock and mute icons above it so they stay visible.
     */
    private void addBlackScreenView(Context context) 
    {
      if(layout == null || layout.getParent() == null) 
      {
            mWm.addView(getBlackScrren(context), getFullScreenLayoutParams());
            smallIcon2Front();
      }
    }
    
    /**
     * Removing and re-adding a view puts it on top of the window stack. It reuses the view's own
     * params, so its position is kept.
     */
    private void bring2Front(View view) 
    {
      if(view != null && view.getParent() != null) 
      {
        mWm.removeView(view);
        mWm.addView(view, view.getLayoutParams());
      }
    }
    
    private void smallIcon2Front() 
    {
      // Order matters: mute is re-added last and ends up above lock.
      bring2Front(mImgLock);
      bring2Front(mImgMute);
    }
    
    private void removeBlackScreenView(Context context) 
    {
      if(layout != null && layout.getParent() != null) 
      {
        mWm.removeView(layout);
      }
    }
       
    /**
     * One black view is created and reused for every black-screen command.
     */
    private View getBlackScrren(Context context) 
    {
      if(layout == null) 
      {
            layout = new View(context);
            layout.setBackgroundColor(0xFF000000);
      }
      return layout;
    }
       
    /**
     * Cached full-screen params. Without FLAG_NOT_FOCUSABLE, the black window takes input focus
     * and, since it covers the screen, all touches.
     */
    private WindowManager.LayoutParams getFullScreenLayoutParams() 
    {
      if(moveTextLayoutParams == null) 
      {
            moveTextLayoutParams = new WindowManager.LayoutParams();
            moveTextLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING;
            moveTextLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            moveTextLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
      }
      return moveTextLayoutParams;
    }
    
    /**
     * Cached so the drag offsets written by the touch listener persist across cancel and show.
     */
    private WindowManager.LayoutParams getForScreenLayoutParams()
    {
      if(mForScreenLayoutParams == null) 
      {
            mForScreenLayoutParams = new WindowManager.LayoutParams();
            mForScreenLayoutParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mForScreenLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mForScreenLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mForScreenLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mForScreenLayoutParams.x = 0;
            mForScreenLayoutParams.y =200;
  			mForScreenLayoutParams.format=1;
      }
      
      return mForScreenLayoutParams;
    }
    
    /**
     * Builds new params on each call, placed by currentCommand. Mute sits 50 px and lock 120 px
     * from the top, both 80 px from the right, so they stack without overlapping.
     */
    private WindowManager.LayoutParams getIconStateLayoutParams() 
    {
		WindowManager.LayoutParams moveTextLayoutParams = new WindowManager.LayoutParams();
		moveTextLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		moveTextLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		moveTextLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		moveTextLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		moveTextLayoutParams.format=1;
		moveTextLayoutParams.x=80;
		switch(currentCommand)
		{
		case COMMAND_MUTE:
			moveTextLayoutParams.y = 50;
			break;
		case COMMAND_LOCK:
			moveTextLayoutParams.y=120;
			break;
		case COMMAND_FOR_SCREEN:
			moveTextLayoutParams.gravity=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			moveTextLayoutParams.x=0;
			moveTextLayoutParams.y=200;
			break;
		case COMMAND_TEACHER_SCREEN_BROADCAST:
			moveTextLayoutParams.x=70;
			moveTextLayoutParams.y=150;
			// Keeps this same object so the drag listener updates the params the window actually
			// uses.
			mScreenBroadcastLp=moveTextLayoutParams;
			break;
		}
		return moveTextLayoutParams;
    }
    
    public WindowManager.LayoutParams getNotificationLayoutparams() 
    {
        WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        mWindowLayoutParams.format=1;
        mWindowLayoutParams.x = 10;
        mWindowLayoutParams.y = 2;
        return mWindowLayoutParams;
    }
    
    public WindowManager.LayoutParams getScoreLP(){
    	WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.gravity = Gravity.LEFT ;
        mWindowLayoutParams.format=1;
        return mWindowLayoutParams;
    }
    
    /**
     * Detaches the icons, black screen and notification still shown, then clears references. The
     * score view stays until it is closed. Later commands would reach a null mWm, so none should
     * arrive after this.
     */
    public void onDestory() 
    {
       removeImageView(mImgMute);
       removeImageView(mImgLock);
       removeImageView(mImgForScreen);
       removeImageView(mImgScreenBroadcast);
       removeBlackScreenView(mContext);
       if(mNotificationView != null)
       {
           removeNotification(mNotificationView.getView());
           mNotificationView.onPause();
       }
       mWm = null;
       moveTextLayoutParams = null;
       mNotificationView = null;
        System.gc();
    }
    
    public void setOnMessageChangedListener(IMessageChangedListener listener)
    {
        mMessageListener = listener;
    }
    
    /**
     * Returns null when the decor view has zero width or height. While Client.studentIsBlackScreen
     * is set, a fixed drawable is returned instead of drawing the screen. needSmall scales to a
     * fixed 212x158 whatever the aspect ratio.
     */
    protected Bitmap takeScreenShot(Context mContext, boolean needSmall) 
    {
        Bitmap	bt = null;
        if(!Client.studentIsBlackScreen)
        {
            Activity activity = (Activity) mContext;
            View view = activity.getWindow().getDecorView();
            int width = view.getWidth();
            int height = view.getHeight();
            if(width>0&&height>0)
            {
                bt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bt);
                // Offsets the canvas by the view's scroll, so the visible area is drawn rather
                // than the top of the content.
                c.translate(-view.getScrollX(), -view.getScrollY());
                view.draw(c);
                if(needSmall)
                    bt = Bitmap.createScaledBitmap(bt, 212, 158, true);
            }
        }
        else
            bt = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.black);
        return bt;
    }
    
    /**
     * Null input gives null output. Images over 2000 px in either dimension are halved in both, so
     * 2560x1600 becomes 1280x800. The result is encoded as JPEG at quality 40.
     */
    private byte[] Bitmap2Bytes(Bitmap bm)
    {
        byte[] data=null;
        if(bm!=null)
        {
            Bitmap b=null;
            if(bm.getHeight()>2000||bm.getWidth()>2000)
            {
            b=BitmapUtils.scaleBitmap(bm, bm.getWidth()/2, bm.getHeight()/2);
            }
            else b=bm;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] s = baos.toByteArray();
            // Integer division truncates, so 45000 bytes logs as 43kb.
            LogTag.i("CF 截屏大小",s.length/1024+"kb");
            data =baos.toByteArray();
        }else data=null;
        return data;
    }
    
    public void setIMessageListener(AbsActivity.IMessageListener mMessageListener){
    	mIMessageListener = mMessageListener;
    }
    
    private IHtml5ExamListener mIHtml5ExamListener;

    public void setIHtml5ExamListener(IHtml5ExamListener iHtml5ExamListener) 
    {
        mIHtml5ExamListener = iHtml5ExamListener;
    }
}
