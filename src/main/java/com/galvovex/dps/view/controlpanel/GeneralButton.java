package com.galvovex.dps.view.controlpanel;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The floating control panel of a screen (each AbsActivity; the reader builds its own): the move
 * button and the bar of buttons over the screen's content, their clicks handled by a
 * GeneralButtonEvent.
 */
public class GeneralButton {

	private FrameLayout mParent;
	/** Under the panel, over the content: the spotlight, curtain and laser pen go here. */
	private FrameLayout mOverlays;
	private GeneralButtonBar mBar;
	private GeneralButtonMoveBtn mMoveBtn;
	private GeneralButtonEvent mEvent;

	public GeneralButton(Activity activity) {
		mParent = (FrameLayout) activity.findViewById(android.R.id.content);
		mBar = new GeneralButtonBar(activity);
		mMoveBtn = new GeneralButtonMoveBtn(activity, mBar);
		mBar.setMenuBtn(mMoveBtn);
		mOverlays = new FrameLayout(activity);
		mEvent = new GeneralButtonEvent(activity, mOverlays, mBar, mMoveBtn);
		mBar.setButtonOnClick(mEvent.getBtnEvent());
	}

	/**
	 * Puts the panel over the content (again, if the screen replaced its content) and brings
	 * its buttons up to date with the settings and the classroom state.
	 */
	public void onRender() {
		if (mBar.getParent() == null) {
			mParent.addView(mOverlays);
			mParent.addView(mBar);
			mParent.addView(mMoveBtn);
		}
		mBar.getmGridview().updateData();
		mBar.updateLocation();
	}

	/** After a turn of the screen: the dock points anew, and the bar at its button. */
	public void changeConfiguration() {
		mMoveBtn.initDircation();
		mBar.setBtnDir(mMoveBtn.getPoint());
		mBar.updateLocation();
	}

	public void setOnBtnClickListener(IBtnClickListener listener) {
		mEvent.setOnBtnClickListener(listener);
	}

	public void notifyGeneralBtnForControlStateChanged(int viewId) {
		mBar.getmGridview().notifyGeneralBtnForControlStateChanged(viewId);
	}
}
