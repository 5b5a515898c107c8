/*
 * Concrete panel that loads every saved screen from the database when built and appends new
 * screens as the activity passes them on. With no saved screens it shows a placeholder and
 * disables the score button; the first received screen then sets up the pager and gallery. The
 * exit button finishes the hosting Activity, while the student list and refresh buttons are
 * hidden.
 */
package com.galvovex.dps.view.controlpanel.monitor.forscreen;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.db.entity.ScreenScore;
import com.galvovex.dps.founderclass.R;

public class MoreForScreenView extends ForScreenView{

	 /**
	  * The exit case casts mContext to Activity; the refresh case requests a new picture of the
	  * shown student.
	  */
	 private View.OnClickListener mViewClickListener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.img_forscreen_exit:
				((Activity)mContext).finish();
				break;
			case R.id.img_forscreen_student_reflash:
				
				if(mScreens == null || mScreens.size() == 0)
					break;
				int index = mViewPager.getCurrentItem();
				Screen screen = mScreens.get(index);
			    String studentID = screen.getUserID();
			    reflashStudent(studentID);
			    
				break;
			}
		}
    };
	
	public MoreForScreenView(Context context) {
		super(context);
		
		// Replaces the base class's empty list and must come before initViewPagerAndGallery hands
		// the list to the pager.
		mScreens = mScreenSQLiteDatabase.queryScreens();
		
		
		if(mScreens.size() != 0){
			
			mImgPhotoDefault.setVisibility(View.GONE);
			initViewPagerAndGallery();
			int currentItem = mViewPager.getCurrentItem();
			Screen screen = mScreens.get(currentItem);
			
			bindScreen(screen,(currentItem+1)+"/"+mScreens.size());
			
		}else{
			mImgPhotoDefault.setImageResource(R.drawable.monitor_stuscreen_no_screen);
			mImgScore.setEnabled(false);
		}
		mImgExits.setOnClickListener(mViewClickListener);
		mImgStudentList.setVisibility(View.GONE);
		mImgReflash.setVisibility(View.GONE);
	}
	
	public void hiddenBar(){
		mTopView.setVisibility(View.INVISIBLE);
		mBottomView.setVisibility(View.INVISIBLE);
	}
	public void showBar(){
		mTopView.setVisibility(View.VISIBLE);
		mBottomView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void receiveScreen(Screen screen) {
	    	
		// The constructor skipped setup for an empty list, so the first screen sets up the views
		// and re-enables scoring.
		if(mScreens.size() == 0){
			mImgPhotoDefault.setVisibility(View.GONE);
			initViewPagerAndGallery();
			mImgScore.setEnabled(true);
		}
		
		mScreens.add(screen);
		reflash();
		int size = mScreens.size();
		// Jumps to the newest screen; the tag is size over size, so the 4th screen shows "4/4".
		mViewPager.setCurrentItem(size -1);
		bindScreen(mScreens.get(size -1), size+"/"+size);
		
	}
	
	@Override
	public Screen getShowingScreen() {
			// The base class calls this from the score button, which is disabled while the list is
			// empty.
			int index = mViewPager.getCurrentItem();
			return mScreens.get(index);
	}
	@Override
	public void receiveScreenScore(ScreenScore screenScore) {
		// Scores arriving while no scoring dialog is open are dropped.
		if(mTeacherScoreView != null)
			mTeacherScoreView.receiveScreenScore(screenScore);
	}

}
