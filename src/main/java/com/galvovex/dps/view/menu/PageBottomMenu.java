/*
 * Bottom bar of the reader's page menu, with previous page, next page, annotation, note and laser
 * pen buttons. It starts hidden, slides in and out through showView and clearView, and forwards
 * every click to the shared PageTopMenu.ButtonOnClick. Clicks also control the shared Handler's
 * message 0, which the owner uses to hide the menu. Page turns restart a three-second timer,
 * annotation fires it at once, and an active laser pen holds it off. setHandler and
 * setAllButtonClick must both be called before the first click.
 */
package com.galvovex.dps.view.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;

import java.lang.ref.WeakReference;

/**
 * 底部菜单栏
 *  1、翻页按钮 下一页和上一页 2、注释按钮 3、笔记插入按钮 4、激光笔
 * 
 */
public class PageBottomMenu extends FrameLayout {
	private static final String TAG = "PageBottomMenu";
	private  BitmapDrawable bitmapDrawable;
	private LayoutInflater layoutInflater;
	
	private Context context;
	private View btnViews;
	public Button btnAnnotation;
	public Button btprePage,btnextPage;
	public long touchTime;
	private Handler mHandler;
	private Button mBtnNote;
	private Button mBtnLaserPen;
	
	private PageTopMenu.ButtonOnClick allButtonOnClick;
	/**
	 * isNoteShowing and laserViewShowing hold the on/off state this bar last sent to the listener,
	 * so each toggle knows which way to switch.
	 */
	private boolean isNoteShowing = false;
	private boolean laserViewShowing = false;
	
	private WeakReference<Context> mWeakContext;
	
	public PageBottomMenu(Context context) {
		super(context);
		mWeakContext = new WeakReference<Context>(context);
		this.context = mWeakContext.get();
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btnViews = layoutInflater.inflate(R.layout.page_bottom_menu, null);
		btnAnnotation = (Button) btnViews.findViewById(R.id.btn_annotation);
		btnAnnotation.setOnClickListener(this.onClickListener);
		
		btprePage = (Button) btnViews.findViewById(R.id.prepage);
		btprePage.setOnClickListener(this.onClickListener);
		
		btnextPage=(Button) btnViews.findViewById(R.id.nextpage);
		btnextPage.setOnClickListener(this.onClickListener);
		
		mBtnNote = (Button) btnViews.findViewById(R.id.btn_note);
		mBtnNote.setOnClickListener(this.onClickListener);
		
		mBtnLaserPen = (Button) btnViews.findViewById(R.id.btn_laserpen);
		mBtnLaserPen.setOnClickListener(this.onClickListener);

		initViews();
	}
	
	private void initViews() {
		FrameLayout.LayoutParams flpros = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		flpros.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		addView(btnViews, flpros);
		// The bar stays hidden until showView is called.
		setVisibility(View.INVISIBLE);
	}
	//view 出现的方法,增加动画效果
	public void showView() {
		 setVisibility(View.VISIBLE);
		 Animation animin=AnimationUtils.loadAnimation(context,R.anim.push_bottom_in);    
		 startAnimation(animin);
	}

	public void clearView() {
		Animation animout=AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
		startAnimation(animout);
		setVisibility(View.INVISIBLE);
	}
	
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Pressing any other button first switches the laser pen off and rearms the
			// three-second hide, so the menu can close again.
			if(v.getId() != R.id.btn_laserpen) {
				if(laserViewShowing){
					allButtonOnClick.buttonClick(R.id.btn_laserpen, false);
					laserViewShowing = false;
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 1000 * 3);
				}
			}
			
			// Likewise, any other button closes an open note panel, so the note and the laser pen
			// are never both on.
			if(v.getId() != R.id.btn_note) {
				if(isNoteShowing){
					allButtonOnClick.buttonClick(R.id.btn_note, false);
					isNoteShowing =false;
				}
			}
			
			switch (v.getId()) {
			case R.id.btn_note:
				
				if(!isNoteShowing) {
					allButtonOnClick.buttonClick(R.id.btn_note, true);
				} else {
					allButtonOnClick.buttonClick(R.id.btn_note, false);
				}
				
				isNoteShowing = !isNoteShowing; 
				break;
				
			case R.id.prepage:
			{
				// Removing the pending message first restarts the timer instead of queuing a
				// second hide.
				mHandler.removeMessages(0);
				allButtonOnClick.buttonClick(v.getId(), true);
				mHandler.sendEmptyMessageDelayed(0, 1000 * 3);
				break;
			}// 上一页
			case R.id.nextpage: 
			{//下一页
				mHandler.removeMessages(0);
				allButtonOnClick.buttonClick(v.getId(), true);
				mHandler.sendEmptyMessageDelayed(0, 1000 * 3);
				break;
			}
			case R.id.btn_annotation: { // 打开或者关闭注释
				mHandler.removeMessages(0);
				// A zero delay asks the owner to hide the menu right away whenever annotation is
				// pressed.
				mHandler.sendEmptyMessageDelayed(0, 0);
				allButtonOnClick.buttonClick(v.getId(), true);
				break;
			}
			case R.id.btn_laserpen:
				// Turning the laser pen on cancels the pending hide, so the menu stays up while
				// the pen is in use; turning it off rearms three seconds.
				mHandler.removeMessages(0);
				if(!laserViewShowing) {
					allButtonOnClick.buttonClick(v.getId(), true);
				} else {
					mHandler.sendEmptyMessageDelayed(0, 1000 * 3);
					allButtonOnClick.buttonClick(v.getId(), false);
				}
				
				laserViewShowing = !laserViewShowing;
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 触摸屏幕事件
	 */
	public boolean onTouchEvent(MotionEvent event)

	{
		// Stores the time of the latest touch, in milliseconds, in the public touchTime before
		// normal handling.
		touchTime = System.currentTimeMillis();
		LogTag.i("View", touchTime + "");
		return super.onTouchEvent(event);
	}
	public void releaseResource() {
		if (bitmapDrawable != null)
			bitmapDrawable.getBitmap().recycle();
		if (btnViews != null) {
			btnViews.destroyDrawingCache();
			btnViews.clearAnimation();
			btnViews = null;
		}
	}
	public void setAllButtonClick(PageTopMenu.ButtonOnClick btnButtonOnClick){
		allButtonOnClick = btnButtonOnClick;
	}
	public void setHandler(Handler h){
		mHandler = h;
	}
}
