/*
 * Handles presses and releases of the general tool buttons on a page's control panel, mapping each
 * drawable id to an action: overlay views (spotlight, curtain, screenshot selector, laser pen) are
 * added on press and removed on release, some buttons start activities, and others send control
 * orders through BroadcastOrders. getBtnEvent hands out the generalBtnOnClick listener, which
 * switches on the id and then passes the id and isStart to the optional IBtnClickListener. Between
 * a press and its release, the overlay fields hold the live instance, so the release must reach
 * the same handler object. getParentView supplies the layout that overlays attach to, and
 * subclasses can redirect it.
 */
package com.galvovex.dps.view.controlpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.core.broadcast.BroadcastOrders;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.browser.Html5Activity;
import com.galvovex.dps.view.controlpanel.monitor.forscreen.ForScreenActivity;
import com.galvovex.dps.view.laserpen.LaserPenView;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.screenshot.CurtainSelectView;
import com.galvovex.dps.view.screenshot.NewSpotlightLayout;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;

public class GeneralButtonEvent {
	protected Context mContext;
	protected ViewGroup mParentLayout;
	protected GeneralButtonBar mGeneralButtonBar;
	protected GeneralButtonMoveBtn mMenuBtn;

	/**
	 * Each overlay field is null while its tool is off and holds the shown view from press until
	 * release.
	 */
	protected NewSpotlightLayout mSpotlight;
	protected LaserPenView mLaserView;
	protected CurtainSelectView mCurtain;
	protected ScreenShotSelectView mScreenShot;

	/**
	 * This listener is optional and stays null until setOnBtnClickListener is called.
	 */
	private IBtnClickListener mIBtnClickListener;
	
	public GeneralButtonEvent(Context context, ViewGroup parentLayout, GeneralButtonBar generalButtonBar, GeneralButtonMoveBtn menuBtn) {
		mContext = context;
		mParentLayout = parentLayout;
		mGeneralButtonBar = generalButtonBar;
		mMenuBtn = menuBtn;
	}
	//定义监听事件
	PageTopMenu.ButtonOnClick generalBtnOnClick = new PageTopMenu.ButtonOnClick() {
		@Override
		public boolean buttonClick(int id, boolean isStart) {
			// The id is the button's drawable resource, and isStart is true on press and false on
			// release. An id with no case still reaches the listener and returns true.
			switch (id) {
			case R.drawable.generalbtn_spot_a:
				if(isStart)
				{
					/* 当点击时 */
					mSpotlight = NewSpotlightLayout.getInstance(mContext, getParentView(),mGeneralButtonBar);
					mSpotlight.setVisibility(View.VISIBLE);
					mSpotlight.bringToFront();
				} else
				{
					// A release with no earlier press finds the field null, so teardown is skipped
					// and only the field is reset.
					if(null !=mSpotlight)
					{
						// removeFromParent detaches the view from whatever layout holds it, which
						// getParentView may have made different from mParentLayout.
						removeFromParent(mSpotlight);
						mSpotlight.onDestroy();
					}
					mSpotlight = null;
					System.gc();
				}
				break;
			case R.drawable.generalbtn_curtain_a:
				if(isStart)
				{
					/* 当点击时 */
					mCurtain = new CurtainSelectView(mContext,getParentView(),mGeneralButtonBar);
					mCurtain.setVisibility(View.VISIBLE);
					mCurtain.bringToFront();
				}else
				{
					// The curtain is torn down the same way as the spotlight.
					if(null !=mCurtain)
					{
						removeFromParent(mCurtain);
						mCurtain.onDestroy();
					}
					mCurtain = null;
					System.gc();
				}
				break;
			case R.drawable.generalbtn_screen_a:
				// isStart is not checked, so both press and release capture the screen; -1 is
				// passed as the page number.
				shotScreen(-1);
				break;
			case R.drawable.generalbtn_printscreen_a:
				if (isStart) {
					/* 当点击时 */
					shotPic(-1);
				} else {
					
					/* 当弹起时 */
					if (null != mScreenShot) {
						// The selector is removed from mParentLayout directly, because shotPic
						// built it with that layout.
						mParentLayout.removeView(mScreenShot);
						mScreenShot.onDestroy();
						mScreenShot = null;
					}

				}
				break;
			case R.drawable.generalbtn_pen_a:
			case R.drawable.generalbtn_pen_a_un:
				if (isStart) {
					/* 当点击时 */
					if(mLaserView == null){
						mLaserView = new LaserPenView(mContext);
						// The laser view is sized to the parent's current width and height, and
						// the third argument is the gravity. A parent that has not been laid out
						// yet reports 0 for both.
						FrameLayout.LayoutParams laserLp = new FrameLayout.LayoutParams(getParentView().getWidth(), getParentView().getHeight(), 3);
						mLaserView.setLayoutParams(laserLp);
					}
					// Release removes the view and clears the field. The bottom menu's pen and the
					// panel's share it: a press while it is on a page adds it no second time.
					if (mLaserView.getParent() == null) {
						getParentView().addView(mLaserView);
					}
						mLaserView.bringToFront();
						// The bar and move button are raised above the laser view so they stay on
						// top.
						bringGeneralToFrist();
				} else {
					/* 当弹起时 */
					if (null != mLaserView){
						removeFromParent(mLaserView);
					}
					// The field is cleared even when the view was never attached, so the next
					// press builds a new one.
					mLaserView = null;
					System.gc();
				}
				break;
			case R.drawable.generalbtn_browser_a:
				Intent intent = new Intent(mContext, Html5Activity.class);
				intent.putExtra("url", "http://www.baidu.com");
				mContext.startActivity(intent);
				break;
			case R.drawable.generalbtn_projection_a:
				// Projection is refused while the teacher broadcast flag is set. The early return
				// true skips the listener.
				if (Client.getTeacherScreenBroadcastState()) {
					Toast.makeText(mContext, "屏幕广播时禁止投屏", Toast.LENGTH_SHORT).show();
					return true;
				}
				// The order is sent on both press and release, but ForScreenActivity starts only
				// on press.
				sendBroadcast(R.drawable.generalbtn_projection_a, isStart);
				if(isStart)
				{
		        			Intent it = new Intent(mContext,
		        					ForScreenActivity.class);
		        			mContext.startActivity(it);
		        	
				}
				break;
			case R.drawable.generalbtn_broadcast_a:
				// The first matching instanceof branch wins. The shared broadcast flag is set
				// before the activity starts or cancels the broadcast.
				if (mContext instanceof ReaderActivity) {// 判断是否在阅读界面
					if (isStart) {
						Client.setTeacherScreenBroadcastState(true);
						((ReaderActivity) mContext).startScreenBroadcast();
					} else {
						Client.setTeacherScreenBroadcastState(false);
						((ReaderActivity) mContext).cancelScreenBroadcast();
					}
				} else if (mContext instanceof ForScreenActivity) {
					Toast.makeText(mContext, "投屏时禁止广播", Toast.LENGTH_SHORT).show();
					// Returning false here also skips the listener call below.
					return false;
				}
				else if (mContext instanceof AbsActivity) {//判断是否在课件的所有页面
					if (isStart) {
						Client.setTeacherScreenBroadcastState(true);
						((AbsActivity) mContext).startScreenBroadcast();
					} else {
						Client.setTeacherScreenBroadcastState(false);
						((AbsActivity) mContext).cancelScreenBroadcast();
					}
				}
				break;
			case R.drawable.generalbtn_nosound_a:
				// Mute, black screen and lock only forward the id and state as a broadcast order.
				sendBroadcast(R.drawable.generalbtn_nosound_a, isStart);
				break;
			case R.drawable.generalbtn_black_a:
				sendBroadcast(R.drawable.generalbtn_black_a, isStart);
				break;
			case R.drawable.generalbtn_lock_a:
				sendBroadcast(R.drawable.generalbtn_lock_a, isStart);
				break;
		}
		// Every path that leaves the switch through break reaches this call, and the early returns
		// above skip it.
		if(mIBtnClickListener != null){
			mIBtnClickListener.onClick(id, isStart);
		}
		return true;
	}

	private void bringGeneralToFrist() {
		mGeneralButtonBar.bringToFront();
		mMenuBtn.bringToFront();
	}
	
	// A new BroadcastOrders is made for each order.
	private void sendBroadcast(int id, boolean isTure) {
		BroadcastOrders broadcastOrders = new BroadcastOrders();
		broadcastOrders.sendBroadcastByPic(mContext, id, isTure);
	}
	};
	
	/**
	 * Subclasses override this to hand out their own listener in place of this field.
	 */
	public PageTopMenu.ButtonOnClick getBtnEvent(){
		return generalBtnOnClick;
	}

	/** Takes an overlay off the page it was put on, while that page still holds it. */
	private static void removeFromParent(View overlay) {
		if (overlay.getParent() != null) {
			((ViewGroup) overlay.getParent()).removeView(overlay);
		}
	}

	public ViewGroup getParentView() {
		return mParentLayout;
	}

	/** 全屏截屏 */
	protected void shotScreen(int pageNum) {

		// The new view replaces any earlier value of mScreenShot. Callers pass -1 from this class
		// and a page index from the reader subclass.
		mScreenShot = new ScreenShotSelectView(mContext, mParentLayout,mGeneralButtonBar);
		mScreenShot.setPageNum(pageNum);
		mScreenShot.shotScreen(((Activity) mContext).getWindow()
				.getDecorView());
	}

	/** 选择截屏 */
	protected void shotPic(int pageNum) {
		// The bar's menus and the move button are hidden around the capture and shown again
		// afterwards, whether or not it succeeds.
		mGeneralButtonBar.showHideHideMenus(false);
		mMenuBtn.setVisibility(false);
		mScreenShot = new ScreenShotSelectView(mContext, mParentLayout,mGeneralButtonBar);
		mScreenShot.setPageNum(pageNum);
		// When shotPicBefore returns false, the selector is removed and the field cleared, so a
		// later release finds nothing to tear down.
		if(!mScreenShot.shotPicBefore(((Activity) mContext).getWindow()
				.getDecorView()))
		{
			mParentLayout.removeView(mScreenShot);
			mScreenShot = null;
		}
		mGeneralButtonBar.showHideHideMenus(true);
		mMenuBtn.setVisibility(true);
	}
	
	public void setOnBtnClickListener(IBtnClickListener listener){
		mIBtnClickListener = listener;
	}
	
}
