/*
 * Shows a 50-unit floating button that toggles a companion GeneralButtonBar and can be dragged,
 * then snaps to one of eight docking points around the screen edge. The constructor builds the
 * docking table from the screen size, places the button at dock 3 and tells the bar that index
 * before it updates its location. Each touch first goes to menuListener: on ACTION_UP after a
 * drag, it snaps the button and passes the new dock to the bar. Unless the student is locked, the
 * event then goes to a GestureDetector. A tap there toggles the menus, and a scroll moves the
 * button while the menus are hidden.
 */
package com.galvovex.dps.view.controlpanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

public class GeneralButtonMoveBtn extends Button {

	private GeneralButtonBar mHideMenusLayout;
	private Context mContext;//从Activity传过来的上下文
	private FrameLayout.LayoutParams mButtonParams;//按钮的布局参数

	/**
	 * Eight docking points as {leftMargin, topMargin} pairs indexed by pointDir: 0 left-upper, 1
	 * top-left, 2 top-right, 3 right-upper, 4 right-lower, 5 bottom-right, 6 bottom-left, 7
	 * left-lower.
	 */
	private int[][] mPointPositions;
	/**
	 * Current dock index, starting at 3; the bar receives it through setBtnDir whenever it
	 * changes.
	 */
	private int pointDir = 3;
	private boolean isShowHideMenus;
	/**
	 * Set only by onScroll, so a plain tap never triggers snapping on release.
	 */
	private boolean isMove;

	private GeneralButtonMoveBtn(Context context)
	{
		super(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	public GeneralButtonMoveBtn(Context context, GeneralButtonBar hideMenusLayout)
	{
		super(context);
		this.detector = new GestureDetector(new BtnDetector());
		this.mContext = context;
		this.mHideMenusLayout = hideMenusLayout;
		initDircation();

		this.setBackgroundResource(R.drawable.add_s);
		this.setWidth(AndroidUtils.transform(50));
		this.setHeight(AndroidUtils.transform(50));
		this.bringToFront();
		this.setButtonParams(pointDir);

		this.mHideMenusLayout.setBtnDir(pointDir);
		this.mHideMenusLayout.updateLocation();

		this.setOnTouchListener(menuListener);
		this.setLayoutParams(mButtonParams);
	}

	public void initDircation(){
		// If neither landscape nor portrait is reported, mPointPositions keeps whatever table it
		// already holds.
		int[] size = AndroidUtils.getScreenWidthAndHeight(mContext);
		if(AndroidUtils.isOrientationLandscape(mContext)){
			initButtonDirectionH(size);
		}else if(AndroidUtils.isOrientationPortrait(mContext)){
			initButtonDirectionV(size);
		}

		this.setButtonParams(pointDir);
	}

	private void initButtonDirectionV(int[] size){
		int[][] pointPositions ={ {AndroidUtils.transform(10),size[1] / 2 - AndroidUtils.transform(190)},
				{size[0] / 2 - AndroidUtils.transform(190),AndroidUtils.transform(10)},
				{size[0]/2 + AndroidUtils.transform(140),AndroidUtils.transform(10)},
				{size[0] - AndroidUtils.transform(60),size[1]/2 - AndroidUtils.transform(190) },
				{size[0] - AndroidUtils.transform(60),size[1]/2 + AndroidUtils.transform(140) },
				{size[0]/2 + AndroidUtils.transform(140) ,size[1] - AndroidUtils.transform(60)},
				{size[0]/2 - AndroidUtils.transform(190) ,size[1] - AndroidUtils.transform(60)},
				{AndroidUtils.transform(10),size[1]/2 + AndroidUtils.transform(140)}
		};

		mPointPositions= pointPositions;
	}

	private void initButtonDirectionH(int[] size) {
		int[][] pointPositions ={ {AndroidUtils.transform(10),size[1] / 2 - AndroidUtils.transform(190)},
				{size[0] / 2 - AndroidUtils.transform(190),AndroidUtils.transform(10)},
				{size[0]/2 + AndroidUtils.transform(140),AndroidUtils.transform(10)},
				{size[0] - AndroidUtils.transform(60),size[1]/2 - AndroidUtils.transform(190) },
				{size[0] - AndroidUtils.transform(60),size[1]/2 + AndroidUtils.transform(140) },
				{size[0]/2 + AndroidUtils.transform(140) ,size[1] - AndroidUtils.transform(60)},
				{size[0]/2 - AndroidUtils.transform(190) ,size[1] - AndroidUtils.transform(60)},
				{AndroidUtils.transform(10),size[1]/2 + AndroidUtils.transform(140)}
		};

		mPointPositions= pointPositions;
	}

	public void setButtonParams(int pointDir) {
		// A new params object replaces mButtonParams on every call, so later drag offsets start
		// from the chosen dock.
		mButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mButtonParams.leftMargin = mPointPositions[pointDir][0];
		mButtonParams.topMargin = mPointPositions[pointDir][1];
		mButtonParams.gravity = Gravity.LEFT;
		this.setLayoutParams(mButtonParams);
	}

	/**
	 * 点击按钮后继续到上层点击事件
	 */
	public void clickHideMenusBtn(boolean isShow) {
		isShowHideMenus = isShow;
		if (isShow) {
			this.setBackgroundResource(R.drawable.minus_s);
		} else {
			this.setBackgroundResource(R.drawable.add_s);
		}
		mHideMenusLayout.showHideMenus(isShow);
	}

	private GestureDetector detector;
	View.OnTouchListener menuListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (isMove) {
						// 松手后吸附到所在屏幕象限内最近的停靠点
						int[] sh = AndroidUtils.getScreenWidthAndHeight(mContext);
						// getX()/getY() give the button's top-left corner, so the quadrant test
						// uses that corner, not the finger position.
						float x = getX();
						float y = getY();
						if (x > sh[0] / 2) {
							if (y > sh[1] / 2) {
								pointDir = findNearlyDistance(4, 5, x, y);
							} else {
								pointDir = findNearlyDistance(2, 3, x, y);
							}
						} else {
							if (y > sh[1] / 2) {
								pointDir = findNearlyDistance(6, 7, x, y);
							} else {
								pointDir = findNearlyDistance(0, 1, x, y);
							}
						}
						// isMove is cleared so the next tap is not treated as the end of a drag.
						setButtonParams(pointDir);
						isMove = false;
						mHideMenusLayout.setBtnDir(pointDir);
						mHideMenusLayout.updateLocation();
					}
					break;

			}

			// While Client.isStudentLocked() is true the event is consumed without reaching the
			// detector, so taps and drags have no effect.
			if(!Client.isStudentLocked()){
				return detector.onTouchEvent(event);
			}
			return true;
		}

		// Compares squared distances, which avoids a square root; e.g. i at (10,300), j at
		// (310,10), touch at (50,100): 40²+200²=41600 vs 260²+90²=75700, so i wins. Ties return i.
		private int findNearlyDistance(int i, int j, float x, float y) {
			double ix = mPointPositions[i][0] - x;
			double iy = mPointPositions[i][1] - y;
			double iDir = ix * ix + iy * iy;
			double jx = mPointPositions[j][0] - x;
			double jy = mPointPositions[j][1] - y;
			double jDir = jx * jx + jy * jy;
			return (iDir > jDir) ? j : i;
		}
	};

	class BtnDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			clickHideMenusBtn(!isShowHideMenus);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Dragging only works while the menus are hidden; both events are null-checked before
			// use.
			if (!isShowHideMenus && e1 != null && e2 != null) {
				// The offset is measured from the down event e1, not the previous scroll step, and
				// is added to the current margins on each callback.
				int a = (int) (e2.getX() - e1.getX());
				int b = (int) (e2.getY() - e1.getY());
				mButtonParams.leftMargin += a;
				mButtonParams.topMargin += b;
				mButtonParams.gravity = Gravity.LEFT;
				setLayoutParams(mButtonParams);
				isMove = true;
			}
			return true;
		}

	}

	public int getPoint() {
		return pointDir;
	}

	public void setVisibility(boolean visible) {
		if (visible) {
			setVisibility(VISIBLE);
		} else {
			// INVISIBLE hides the button but keeps its layout space.
			setVisibility(View.INVISIBLE);
		}
	}

	public boolean isShowHideMenus() {
        return isShowHideMenus;
    }
}
