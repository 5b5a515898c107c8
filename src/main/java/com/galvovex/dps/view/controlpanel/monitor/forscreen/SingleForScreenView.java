/*
 * Shows one student's screen captures inside the ForScreenView frame and animates between a small
 * tile and a full-screen layout. doActivite binds a user ID and loads that user's stored screens.
 * receiveScreen appends new captures for the same user and jumps to the newest, and switchUser and
 * destory clear the bound ID. A null mUserID marks the view as free, which the activity checks
 * through isAvaiable. The zoom animations need the small and full layout params set before their
 * first use.
 */
package com.galvovex.dps.view.controlpanel.monitor.forscreen;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.db.entity.ScreenScore;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.Date;

public class SingleForScreenView extends ForScreenView{
	
	/**
	 * Null while no student is bound.
	 */
	private String mUserID = null;
	/**
	 * Becomes true after zoomIn ends and false after zoomOut ends.
	 */
	private boolean mSmallScreen = true;
	
	private int mTag;
	
	private FrameLayout.LayoutParams mTopBarLp;
	private FrameLayout.LayoutParams mBottomBarLp;
	private FrameLayout.LayoutParams mSmallLp;
	private FrameLayout.LayoutParams mFullLp;
	
	private AnimationSet mAnimationIn = null;
	private AnimationSet mAnimationOut = null;
	
	/**
	 * Forwards clicks to mViewClickListener with this view as the source, or drops them when no
	 * listener is set.
	 */
	private View.OnClickListener mViewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mViewClickListener!=null)
				mViewClickListener.onClick(SingleForScreenView.this, v);
		}
	};
	
	public SingleForScreenView(Context context) {
		super(context);
		mImgExits.setOnClickListener(mViewOnClickListener);
		mImgReflash.setOnClickListener(mViewOnClickListener);
		mImgStudentList.setOnClickListener(mViewOnClickListener);
		mImgPhotoDefault.setOnClickListener(mViewOnClickListener);
		// The bars start 48 units high, pinned to the top and bottom, and stay hidden until a
		// student is activated.
		mTopBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtils.transform(48));
		mBottomBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtils.transform(48));
		mTopBarLp.gravity = (Gravity.LEFT | Gravity.TOP);
		mTopView.setLayoutParams(mTopBarLp);
		mBottomBarLp.gravity = (Gravity.LEFT | Gravity.BOTTOM);
		mBottomView.setLayoutParams(mBottomBarLp);
		mTopView.setVisibility(View.INVISIBLE);
		mBottomView.setVisibility(View.INVISIBLE);
	}

	public void setSmallLayoutParam(FrameLayout.LayoutParams smalllp){
		mSmallLp = smalllp;
	}
	
	public FrameLayout.LayoutParams getSmallLayoutParam(){
		return mSmallLp;
	}
	public void setFullScreenLayoutParams(FrameLayout.LayoutParams fullLp){
		mFullLp = fullLp;
	}
	
	public FrameLayout.LayoutParams getFullScreenLayoutParam(){
		return mFullLp;
	}
	
	@Override
	public void receiveScreen(Screen screen){
		// Captures for other users are ignored. The first capture replaces the placeholder with
		// the pager and shows the bars before it is added.
		if(screen.getUserID().equals(mUserID)){
			if(mScreens.size() == 0){
				//第一次接收到屏显
				mImgPhotoDefault.setVisibility(View.GONE);
				initViewPagerAndGallery();
				mTopView.setVisibility(View.VISIBLE);
				mBottomView.setVisibility(View.VISIBLE);
			}
			mScreens.add(screen);
			reflash();
			// Jumps to the newest capture. Example: two screens held, a third arrives, the pager
			// moves to index 2 and the label reads 3/3.
			int size = mScreens.size();
			mViewPager.setCurrentItem(size - 1);
			bindScreen(mScreens.get(size - 1), size+"/"+size);
			
		}
	}
	
	

	public void doActivite(String userID){
		mUserID = userID;
		//获取用户所有屏显				
		mScreens = mScreenSQLiteDatabase.queryScreenByUserID(userID);
		// With screens, the first one is shown with the label 1/N. Without screens, a no-screen
		// image is shown and disabled so taps on it do not reach the click listener.
		if(mScreens.size() != 0){
			mImgPhotoDefault.setVisibility(View.GONE);
			initViewPagerAndGallery();
			bindScreen(mScreens.get(0),"1"+"/"+mScreens.size());
		}else{
			mImgPhotoDefault.setImageResource(R.drawable.monitor_stuscreen_no_screen);
			mImgPhotoDefault.setEnabled(false);
		}
		mTopView.setVisibility(View.VISIBLE);
		mBottomView.setVisibility(View.VISIBLE);
		reflashStudent(userID);
	}
	
	public void initView(Student student){
		mTxtStudentName.setText(student.getStudentTrueName());
		mTxtTimeCreated.setText(mTimeFormat.format(new Date(System.currentTimeMillis())));
	}
	public void switchUser(String userID){
		// Clears the base state and the user ID before loading the new user.
		this.destory();
		doActivite(userID);
	}
	
	public boolean isAvaiable(){
		return mUserID == null;
	}

	public String getStudentID(){
		return mUserID;
	}
	@Override
	public void destory() {
		super.destory();
		this.mUserID = null;
	}
	
	public boolean isSmallScreen() {
		return mSmallScreen;
	}

	public void setSmallScreen(boolean smallScreen) {
		this.mSmallScreen = smallScreen;
	}
	
	/**
	 * Bars are 48 units in the small tile and 80 units in full screen.
	 */
	public void showSmallBar(boolean isSmall){
		if(isSmall){
			mTopBarLp.height = AndroidUtils.transform(48);
			mBottomBarLp.height = AndroidUtils.transform(48);
			mTopView.setLayoutParams(mTopBarLp);
			mBottomView.setLayoutParams(mBottomBarLp);
		}else{
			mTopBarLp.height = AndroidUtils.transform(80);
			mBottomBarLp.height = AndroidUtils.transform(80);
			mTopView.setLayoutParams(mTopBarLp);
			mBottomView.setLayoutParams(mBottomBarLp);
		}
	}
	
	public void zoomIn(){
		//如果动画为空,使用默认动画
		if(mAnimationIn ==null){
			// Built once and cached, so later changes to mSmallLp or mFullLp do not alter it.
			// Scaling pivots on the top-left corner while the view moves to the small margins.
			// Example: full width 1280 and small width 320 give toX 0.25.
			mAnimationIn = new AnimationSet(true);
			TranslateAnimation ta = new TranslateAnimation(0, mSmallLp.leftMargin, 0, mSmallLp.topMargin);
			ta.setDuration(1000);
			float toX = (float)mSmallLp.width/mFullLp.width;
			float toY = (float)mSmallLp.height/mFullLp.height;
			ScaleAnimation sa = new ScaleAnimation(1.0f, toX, 1.0f, toY, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			sa.setDuration(1000);
			mAnimationIn.addAnimation(sa);
			mAnimationIn.addAnimation(ta);
			mAnimationIn.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					mView.setBackgroundColor(0);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears the animation and applies mSmallLp, so the real layout matches the
					// last frame.
					mView.clearAnimation();
					mView.setLayoutParams(mSmallLp);
					showSmallBar(true);
					mImgExits.setImageResource(R.drawable.monitor_forscreen_exit_in_selector);
					mSmallScreen = true;
				}
			});
		}
		mView.startAnimation(mAnimationIn);
	}
	
	public void zoomOut(){
		//如果动画为空,使用默认动画
		if(mAnimationOut ==null){
			mAnimationOut = new AnimationSet(true);
			// Moves by the margin difference and scales by the full/small ratio. Example: small
			// width 320 and full width 1280 give toX 4.0.
			TranslateAnimation ta = new TranslateAnimation(0, mFullLp.leftMargin - mSmallLp.leftMargin, 0, 
					mFullLp.topMargin - mSmallLp.topMargin);
			ta.setDuration(1000);
			float toX = (float)mFullLp.width/mSmallLp.width;
			float toY = (float)mFullLp.height/mSmallLp.height;
			ScaleAnimation sa = new ScaleAnimation(1.0f, toX, 1.0f, toY, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			sa.setDuration(1000);
			mAnimationOut.addAnimation(sa);
			mAnimationOut.addAnimation(ta);
			mAnimationOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mView.clearAnimation();
					// Black backdrop for full screen; zoomIn sets it back to 0 when its animation
					// starts.
					mView.setBackgroundColor(0xFF000000);
					mView.setLayoutParams(mFullLp);
					mImgExits.setImageResource(R.drawable.monitor_forscreen_exit_out_selector);
					showSmallBar(false);
					mSmallScreen = false;
				}
			});

		}
		mView.startAnimation(mAnimationOut);
	}
	
	public void setTag(int i){
		mTag = i;
	}
	
	public int getTag(){
		return mTag;
	}

	@Override
	public Screen getShowingScreen() {
		int index = mViewPager.getCurrentItem();
		// Page at the pager's current index, or null while no screens are held.
		return mScreens.size()>0?mScreens.get(index):null;
	}

	@Override
	public void receiveScreenScore(ScreenScore score) {
		if(mTeacherScoreView!=null){
			mTeacherScoreView.receiveScreenScore(score);
		}
	}

}
