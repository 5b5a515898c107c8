package com.galvovex.dps.view.screenshot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.founderclass.R;

/**
 * The curtain: two curtains, from the top and from the bottom, meet in the middle and hide the
 * parent; dragging pulls the nearer curtain's edge, so that the strip between them shows. The
 * curtains never cross. The view adds itself to the parent it is given.
 */
public class CurtainSelectView extends View {
	private final Drawable mTopCurtain;
	private final Drawable mBottomCurtain;
	/** Lower edge of the top curtain and upper edge of the bottom one; -1 before the first size. */
	private int mTop = -1;
	private int mBottom = -1;
	private boolean mDraggingTop;

	/**
	 * @param generalButtonBar kept above the curtains
	 */
	public CurtainSelectView(Context context, ViewGroup parent, View generalButtonBar) {
		super(context);
		mTopCurtain = context.getResources().getDrawable(R.drawable.curtain_t);
		mBottomCurtain = context.getResources().getDrawable(R.drawable.curtain_b);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (generalButtonBar != null) {
			generalButtonBar.bringToFront();
		}
	}

	public void onDestroy() {
		mTopCurtain.setCallback(null);
		mBottomCurtain.setCallback(null);
	}

	int getCurtainTop() {
		return mTop;
	}

	int getCurtainBottom() {
		return mBottom;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mTop < 0) {
			mTop = h / 2;
			mBottom = h / 2;
		}
		mTop = Math.min(mTop, h);
		mBottom = Math.min(Math.max(mBottom, mTop), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mTopCurtain.setBounds(0, 0, getWidth(), mTop);
		mTopCurtain.draw(canvas);
		mBottomCurtain.setBounds(0, mBottom, getWidth(), getHeight());
		mBottomCurtain.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = Math.round(event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Where the curtains meet, a touch above their edge takes the top one.
			mDraggingTop = Math.abs(y - mTop) < Math.abs(y - mBottom)
					|| (mTop == mBottom && y <= mTop);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDraggingTop) {
				mTop = Math.max(0, Math.min(y, mBottom));
			} else {
				mBottom = Math.min(getHeight(), Math.max(y, mTop));
			}
			invalidate();
			break;
		}
		// The page below takes no touches while the curtain hangs.
		return true;
	}
}
