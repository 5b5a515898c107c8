/*
 * Base for the teacher's screen-viewing panel: it inflates the layout, holds the list of Screen
 * records and shows them in a HackyViewPager for the large image and a Gallery of thumbnails, with
 * selection listeners keeping the two in step. bindScreen fills the header with tag, student name,
 * time and a cached round icon. The score button starts or cancels a teacher scoring session
 * through BroadcastService and shows a TeacherScoreView in a dialog that cannot be cancelled.
 * Subclasses fill mScreens and must call initViewPagerAndGallery before reflash, which uses the
 * adapter created there; releaseResource leaves the object unusable.
 */
package com.galvovex.dps.view.controlpanel.monitor.forscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.db.business.ScreenSQLiteDatabase;
import com.galvovex.dps.db.business.StudentSQLiteDatabase;
import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.image.ImageUtils;
import com.galvovex.dps.view.controlpanel.monitor.score.StudentScoreView;
import com.galvovex.dps.view.controlpanel.monitor.score.TeacherScoreView;
import com.galvovex.dps.view.controlpanel.monitor.screencompare.HackyViewPager;
import com.galvovex.dps.view.controlpanel.monitor.screencompare.IReceiveScreenListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class ForScreenView implements IReceiveScreenListener{

	/**
	 * Shows the full-size screens; setThumb also stores bitmaps in it by screen ID.
	 */
	protected HackyViewPager mViewPager = null;
	protected View mView = null;
	protected View mTopView,mBottomView;
	
	protected Context mContext =  null;
	private LayoutInflater mInflater = null;
	protected Gallery mGallery = null;
	
	protected ImageView mImgPhotoDefault;
	protected TextView mTxtStudentName;
	protected ImageView mImgStudentIcon;
	protected TextView mTxtScreenTag;
	protected TextView mTxtTimeCreated;
	
	protected ImageView mImgExits,mImgReflash;
	protected ImageView mImgScore,mImgStudentList;
	
	
	/**
	 * The same list object is handed to the pager by setScreens, so adding to it and calling
	 * reflash updates both views; a subclass may replace it before initViewPagerAndGallery.
	 */
	protected List<Screen> mScreens = new ArrayList<Screen>();
	protected SimpleDateFormat mTimeFormat = null;
	protected ScreenSQLiteDatabase mScreenSQLiteDatabase = null;
	private StudentSQLiteDatabase mStudentSQLiteDatabase = null;
	/**
	 * Maps student ID to round icon; a null is stored when no icon could be loaded, so that
	 * student is not looked up again.
	 */
	protected HashMap<String,Bitmap> mIconMap = new HashMap<String,Bitmap>();
	/**
	 * The student whose icon is currently shown; getStudentCount also passes it to the student
	 * database.
	 */
	private String mCurrentUserID = null;
	
	/**
	 * Last positions reported by the pager and the gallery; each listener compares them so one
	 * view does not keep re-selecting the other.
	 */
	private int mCurrentViewPagerIndex,mCurrentGalleryIndex;
	protected  TeacherScoreView mTeacherScoreView = null;
	
	protected GalleryAdapter mGalleryAdapter = null;
	private Dialog noticeDialog;
	/**
	 * Set by the hosting activity; told of score button clicks and of the score dialog closing.
	 */
	protected IViewClickListener mViewClickListener ;
	
	public interface IViewClickListener{
		public void onClick(ForScreenView view,View target);
	}
	public ForScreenView(Context context){
		
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The layout is inflated and its views bound before the database is opened; times show as
		// hour and minute only, for example 14:05.
		mView = mInflater.inflate(R.layout.monitor_for_screen, null);
		bindView();
		
		mTimeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
		mScreenSQLiteDatabase = new ScreenSQLiteDatabase(context);
	}
	
	public void setThumb(String ID,Bitmap bt){
		mViewPager.putBitmap(ID, bt);
	}
	
	public void bindView(){
		
		mViewPager = (HackyViewPager)mView.findViewById(R.id.photo_viewpager);
		mImgPhotoDefault = (ImageView)mView.findViewById(R.id.img_photo_default);
		mTxtStudentName = (TextView)mView.findViewById(R.id.txt_forscreen_student_name);
		mImgStudentIcon = (ImageView)mView.findViewById(R.id.img_forscreen_student_icon);
		mTxtScreenTag = (TextView)mView.findViewById(R.id.txt_screen_tag);
		mTxtTimeCreated = (TextView)mView.findViewById(R.id.txt_forscreen_created_time);
		mImgExits = (ImageView)mView.findViewById(R.id.img_forscreen_exit);
		mImgReflash = (ImageView)mView.findViewById(R.id.img_forscreen_student_reflash);
		mImgScore = (ImageView)mView.findViewById(R.id.img_forscreen_student_score);
		mImgStudentList =(ImageView)mView.findViewById(R.id.img_forscreen_student_list);
		mGallery = (Gallery)mView.findViewById(R.id.gallery_screen);
		mTopView = mView.findViewById(R.id.layout_top_for_screen);
		mBottomView = mView.findViewById(R.id.layout_bottom_for_screen);
		
		mImgScore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent it = new Intent(mContext,BroadcastService.class);
				// When no scoring session is active the click starts one; otherwise it cancels the
				// current one.
				if(!Client.isTeacherScore()){
				   if(mViewClickListener != null)
				      mViewClickListener.onClick(ForScreenView.this, v);
				   it.putExtra("broadcast_service", BroadcastCommand.TEACHER_REQUEST_SCORE.ordinal());
				   Screen screen = getShowingScreen();
				   // With no screen showing it returns before startService, so no request is sent,
				   // though the listener has already been told of the click.
				   if(screen == null)
					   return;
				   it.putExtra("studentName", screen.getUserName());
				   it.putExtra("screenID", screen.getID());
				  
				   // getStudentCount uses mCurrentUserID, the student whose screen was last bound.
				   mTeacherScoreView = new TeacherScoreView(mContext,getStudentCount(),10);
				   mTeacherScoreView.setOnIScoreExitListener(new StudentScoreView.IScoreExitListener(){
						// Closing the score view ends the session: it hides the view, sends
						// TEACHER_CANCEL_SCORE, tells the listener and dismisses the dialog.
						public void onClose(View v){
							if(mTeacherScoreView != null && mTeacherScoreView.getView() != null)
								mTeacherScoreView.getView().setVisibility(View.GONE);
							mTeacherScoreView = null;
							Intent it = new Intent(mContext,BroadcastService.class);
							it.putExtra("broadcast_service", BroadcastCommand.TEACHER_CANCEL_SCORE.ordinal());
							mContext.startService(it);
							
							if(mViewClickListener != null)
						      mViewClickListener.onClick(ForScreenView.this, v);
							
							noticeDialog.dismiss();
							noticeDialog=null;
						}
				   });
				   // The dialog content is 600 by 500 units converted by AndroidUtils.transform
				   // and centred.
				   FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AndroidUtils.transform(600),
						AndroidUtils.transform(500),Gravity.CENTER);
				   noticeDialog = new Dialog(mContext,R.style.update_dialog);
				   noticeDialog.setContentView(mTeacherScoreView.getView(), lp);
				   // With cancelling turned off, the score view's close callback is the way out,
				   // and it also sends the cancel command.
				   noticeDialog.setCancelable(false);
				   noticeDialog.setCanceledOnTouchOutside(false);
				   noticeDialog.show();
					
				}else{
					it.putExtra("broadcast_service", BroadcastCommand.TEACHER_CANCEL_SCORE.ordinal());
					if(mTeacherScoreView != null && mTeacherScoreView.getView() != null)
					mTeacherScoreView.getView().setVisibility(View.GONE);
					mTeacherScoreView = null;
				}
				// Both branches end here; the start branch sends TEACHER_REQUEST_SCORE with the
				// student name and screen ID.
				mContext.startService(it);
			}
		});
	}
	
	public View getView(){
		return mView;
	}
	
	protected void reflash(){
		// mGalleryAdapter is created in initViewPagerAndGallery, so this needs that call first.
		mViewPager.notifydataSetChanged();
		mGalleryAdapter.notifyDataSetChanged();
	}
	
	
	protected void initViewPagerAndGallery(){
		mViewPager.setScreens(mScreens);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageSelected(int position) {
				Screen screen = mScreens.get(position);
				// The tag is 1-based: position 2 of 5 screens gives "3/5".
				bindScreen(screen, (position+1)+"/"+mScreens.size());
				
				mCurrentViewPagerIndex = position;
				// The gallery is only moved when its index differs, so the two listeners don't
				// trigger each other endlessly.
				if(mCurrentGalleryIndex != position){
					mGallery.setSelection(position);
				}
				
			}
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		});
		mGalleryAdapter = new GalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setSelected(true);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Mirror of the pager listener: the pager is moved only when its index differs.
				mCurrentGalleryIndex = position;
				if(mCurrentViewPagerIndex != position){
					mViewPager.setCurrentItem(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
	}
	
	//shows tag, student name, creation time and student icon of a screen
		public void bindScreen(Screen screen,String screenTag){
			mTxtScreenTag.setText(screenTag);
			mTxtStudentName.setText(screen.getUserName());
			mTxtTimeCreated.setText(mTimeFormat.format(new Date(screen.getTimeCreated())));
			
			String studentID = screen.getUserID();
			if(screen.getUserID() != mCurrentUserID){
				String path = 
						"/mnt/sdcard/FounderClass/UserInfos/Icon/"+studentID+".png";
				Bitmap bt = null;
				// Icons are cached per student, including a null for a missing or undecodable
				// file, so each icon is read from storage at most once until release.
				if(mIconMap.containsKey(studentID)){
					bt = mIconMap.get(studentID);
				}else{
					bt = loadBitmap(path);
					mIconMap.put(studentID, bt);
				}
				
				mImgStudentIcon.setImageBitmap(bt);
				mCurrentUserID = studentID;
			}
			
		}
		private Bitmap loadBitmap(String path){
			File file = new File(path);
			if(file.exists()){
				Bitmap bt = BitmapFactory.decodeFile(path);
				if(bt != null){
					// The corner radius is half the width, so a 96-pixel-wide square icon gets
					// radius 48 and becomes a circle.
					return BitmapUtils.toRoundCorner(bt, bt.getWidth()/2);
				}
			}
			return null;
		}
	
	    /**
	     * Asks the service for a fresh picture of one student, sending screen_type 1 and the
	     * student ID.
	     */
	    public void reflashStudent(String studentID){
	    	Intent intent = new Intent(mContext, BroadcastService.class);
			intent.putExtra("broadcast_service", BroadcastCommand.TEACHER_REQUEST_PICTRUE.ordinal());
			intent.putExtra("screen_type", 1);
			intent.putExtra("user_id", studentID);
			mContext.startService(intent);
	    }
	
	public void destory(){
		
		// The list is emptied rather than nulled and both views are told, so they show nothing.
		if(mScreens != null){
			mScreens.clear();
			mViewPager.notifydataSetChanged();
			if(mGalleryAdapter != null)
				mGalleryAdapter.notifyDataSetChanged();
		}
	}
	public void releaseResource(){
		// destory runs first because it notifies the pager, which is released and nulled below;
		// afterwards the icons are recycled and the cache, list, databases and time format are
		// nulled.
		destory();
		
		mViewPager.releaseResource();
	
		mViewPager = null;
		Collection<Bitmap> bts = mIconMap.values();
		for(Bitmap bt:bts)
		{
			if(bt != null)
				bt.recycle();
		}
		mIconMap.clear();
		mIconMap = null;
		mScreens = null;
		
		if(mScreenSQLiteDatabase !=null){
			mScreenSQLiteDatabase.close();
			mScreenSQLiteDatabase = null;
		}
		if(mStudentSQLiteDatabase != null){
			mStudentSQLiteDatabase.close();
			mStudentSQLiteDatabase = null;
		}
		mTimeFormat = null;
		
		System.gc();
		
	}
	
	
	public int getStudentCount(){
		// The student database is opened on first use and closed in releaseResource.
		if(mStudentSQLiteDatabase == null){
			mStudentSQLiteDatabase = new StudentSQLiteDatabase(mContext);
		}
		return mStudentSQLiteDatabase.getStudentCount(mCurrentUserID);
	}
	public void setOnIViewClickListener(IViewClickListener listener){
		mViewClickListener = listener;
	}
	
	
	/**
	 * Builds one thumbnail per screen from the PNG the activity saved under the screen's ID; items
	 * and item IDs are both just the position.
	 */
	class GalleryAdapter extends BaseAdapter{
		private Bitmap bt;
		private BitmapFactory.Options op = new BitmapFactory.Options();
		private Gallery.LayoutParams lp =new Gallery.LayoutParams(
				AndroidUtils.transform(120), AndroidUtils.transform(76));
		public GalleryAdapter(){
			
		}
		
		public int getCount() {
			return mScreens.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Screen screen =mScreens.get(position);
			ImageView img ;
			// A recycled view keeps its layout params and scale type, so only new ImageViews need
			// them set.
			if(convertView != null){
			   img = (ImageView)convertView;
			}else{
				img =new ImageView(mContext);
				img.setLayoutParams(lp);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			String filepath =  "/mnt/sdcard/FounderClass/data/screen/"+screen.getID()+".png";
			// The thumbnail is decoded from the file each time a row is shown, sampled to 120 by
			// 76 transformed units.
			img.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(filepath,
					AndroidUtils.transform(120), AndroidUtils.transform(76)));
			
			return img;
		}
		
		private Bitmap getBitmap(String filepath){
			// The first decode reads only the size; the sample size is the width divided by 20, so
			// a 1600-pixel-wide image decodes at 1/80 scale, and ARGB_4444 uses 2 bytes per pixel.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath,op);
			op.inJustDecodeBounds = false;
			int scaleW = op.outWidth/20;
			op.inSampleSize = scaleW;
			op.inPreferredConfig = Bitmap.Config.ARGB_4444;
			return	BitmapFactory.decodeFile(filepath,op);
			
		}
		
	}//end adapter
}
