/*
 * Pairs the reader's top and bottom menu bars and shows or hides them together. The constructor
 * adds both bars to the ReaderActivity content view and gives them one Handler. That Handler's
 * message 0 closes the menus, but only while they are shown and auto-hide is on. show arms the
 * message for ten seconds, the bars rearm or fire it on their own clicks, and close cancels it.
 * releaseResource stops the handler and lets both bars drop their views.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.core.readerpage.ReaderActivity;

public class PageMenu {
	private static final String TAG = "PageMenu";
	
	private PageTopMenu mPageTopMenu = null;
	private PageBottomMenu mPageBottomMenu = null;
	private boolean isShow = false;
	private boolean isAutoHide = true;
	private static final int PAGE_MENU_DELAY_TIME = 10 * 1000;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(isShow && isAutoHide){
				close();
			}
		}
	};
	
	/**
	 * context must be a ReaderActivity, because both bars are attached by casting to it.
	 */
	public PageMenu(Context context, Cover cover) {
		
		if(mPageTopMenu == null) {
			mPageTopMenu = new PageTopMenu(context, cover);
			((ReaderActivity)context).addContentView(mPageTopMenu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			mPageTopMenu.setHandler(mHandler);
		}
		if(mPageBottomMenu == null) {
			FrameLayout.LayoutParams flpros = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			flpros.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			mPageBottomMenu = new PageBottomMenu(context);
			((ReaderActivity)context).addContentView(mPageBottomMenu, flpros);
			mPageBottomMenu.setHandler(mHandler);
		}
	}
	
	/**
	 * Both bars share one click listener, so button ids from either bar reach the same code.
	 */
	public void setAllButtonClick(PageTopMenu.ButtonOnClick btnButtonOnClick){
		mPageTopMenu.setAllButtonClick(btnButtonOnClick);
		mPageBottomMenu.setAllButtonClick(btnButtonOnClick);
	}
	public boolean isShow(){
		return isShow;
	}
	
	/**
	 * With auto-hide off, the delayed message still arrives but is ignored.
	 */
	public void setAutoHide(boolean x){
		isAutoHide = x;
	}
	
	public void show() {
		mPageTopMenu.showView();
		mPageBottomMenu.showView();
		isShow = true;
		mHandler.sendEmptyMessageDelayed(0, PAGE_MENU_DELAY_TIME);
	}
	
	public void close() {
		mPageTopMenu.clearView();
		mPageBottomMenu.clearView();
		isShow = false;
		// Cancels any pending hide, so a message left over from before cannot close a menu that is
		// shown again later.
		mHandler.removeMessages(0);
	}
	
	public void releaseResource() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler=null;
		}
		
		if(mPageTopMenu != null) {
			mPageTopMenu.releaseResource();
			mPageTopMenu.removeAllViews();
			mPageTopMenu = null;
		}
		if(mPageBottomMenu != null) {
			mPageBottomMenu.releaseResource();
			mPageBottomMenu.removeAllViews();
			mPageBottomMenu = null;
		}
	}
	
	public PageTopMenu getPageTopMenu() {
		return this.mPageTopMenu;
	}
	
	public PageBottomMenu getPageBottomMenu() {
		return this.mPageBottomMenu;
	}

}
