package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.menu.PageTopMenu;

/**
 * The control panel's bar: the grid of buttons on its background, laid along the screen edge
 * where the floating GeneralButtonMoveBtn is docked, with the move button at one end of it. The
 * move button's eight dock points (0 and 7 left edge, 1-2 top, 3-4 right, 5-6 bottom) give the
 * edge; the points before an edge's middle (0, 1, 3, 6) put the button at the bar's upper or
 * left end. The move button opens and closes it; screenshots, page turns and a student's lock
 * hide it for a while without closing it. It starts closed.
 */
public class GeneralButtonBar extends FrameLayout {

	/** The move button is at the bar's upper or left end; the grid leaves the wider margin there. */
	public boolean isLeft;
	/** The edge: 0 left, 1 top, 2 right, 3 bottom. */
	private int mDir;
	private View mPanel;
	private GeneralButtonGridView mGridview;
	private GeneralButtonMoveBtn mMenuBtn;

	public GeneralButtonBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.hide_menus_layout_new, this);
		mPanel = findViewById(R.id.FrameLayout1);
		mGridview = (GeneralButtonGridView) findViewById(R.id.gridView1);
		mGridview.setmParent(this);
		setVisibility(GONE);
	}

	/**
	 * @return the edge the bar lies on: 0 left, 1 top, 2 right, 3 bottom (0 and 2 upright)
	 */
	public int getDir() {
		return mDir;
	}

	/**
	 * @param pointDir the move button's dock point, 0..7
	 */
	public void setBtnDir(int pointDir) {
		switch (pointDir) {
		case 0:
		case 7:
			mDir = 0;
			break;
		case 1:
		case 2:
			mDir = 1;
			break;
		case 3:
		case 4:
			mDir = 2;
			break;
		default:
			mDir = 3;
			break;
		}
		isLeft = pointDir == 0 || pointDir == 1 || pointDir == 3 || pointDir == 6;
	}

	/**
	 * Lays the bar along its edge around the move button. The dock points stand 190 before or
	 * 140 after the edge's middle; the bar, 80 + grid (6 * 50 + 30) + 55 = 465 long, holds the
	 * 50 wide button 15 inside its end.
	 */
	public void updateLocation() {
		mGridview.updateGridviewLocation();
		int[] size = AndroidUtils.getScreenWidthAndHeight(getContext());
		boolean upright = mDir == 0 || mDir == 2;
		int start = (upright ? size[1] : size[0]) / 2 - AndroidUtils.transform(isLeft ? 205 : 260);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (mDir) {
		case 0:
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.topMargin = start;
			break;
		case 1:
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = start;
			break;
		case 2:
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.topMargin = start;
			break;
		default:
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			params.leftMargin = start;
			break;
		}
		mPanel.setLayoutParams(params);
		mPanel.setBackgroundResource(upright ? R.drawable.kernel_bar_bg_v : R.drawable.kernel_bar_bg_h);
	}

	/**
	 * Opens or closes the bar (the move button's tap).
	 */
	public void showHideMenus(boolean show) {
		setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Hides the bar for a while, or shows it again if it is open.
	 */
	public void showHideHideMenus(boolean show) {
		setVisibility(show && mMenuBtn.isShowHideMenus() ? VISIBLE : GONE);
	}

	public GeneralButtonGridView getmGridview() {
		return mGridview;
	}

	public void setMenuBtn(GeneralButtonMoveBtn menuBtn) {
		mMenuBtn = menuBtn;
	}

	public void setButtonOnClick(PageTopMenu.ButtonOnClick buttonOnClick) {
		mGridview.setButtonOnClick(buttonOnClick);
	}
}
