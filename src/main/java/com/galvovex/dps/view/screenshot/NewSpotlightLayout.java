package com.galvovex.dps.view.screenshot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.founderclass.R;

/**
 * The spotlight: the parent darkened but for an oval spot, which a drag inside it moves and a
 * drag on one of its corner handles resizes; the spot stays inside the view. One at a time: the
 * instance lives until onDestroy.
 */
public class NewSpotlightLayout extends View {
	static final int MIN_SPOT = 80;
	private static final int SHADE = 0xD0000000;

	private static NewSpotlightLayout sInstance;

	private final RectF mSpot = new RectF();
	private final Drawable[] mHandles = new Drawable[4];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final int mHandleSize;
	/** -1 moving the spot, 0..3 a corner (left top, right top, left bottom, right bottom), -2 none. */
	private int mDragging = -2;
	private float mLastX, mLastY;

	/**
	 * @return the spotlight, added to parent (over everything but the general button bar)
	 */
	public static NewSpotlightLayout getInstance(Context context, ViewGroup parent,
			View generalButtonBar) {
		if (sInstance == null) {
			sInstance = new NewSpotlightLayout(context);
		}
		if (sInstance.getParent() != parent) {
			if (sInstance.getParent() != null) {
				((ViewGroup) sInstance.getParent()).removeView(sInstance);
			}
			parent.addView(sInstance, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (generalButtonBar != null) {
			generalButtonBar.bringToFront();
		}
		return sInstance;
	}

	private NewSpotlightLayout(Context context) {
		super(context);
		int[] ids = { R.drawable.spot_lt, R.drawable.spot_rt, R.drawable.spot_lb,
				R.drawable.spot_rb };
		for (int i = 0; i < 4; i++) {
			mHandles[i] = context.getResources().getDrawable(ids[i]);
		}
		mHandleSize = Math.round(32 * context.getResources().getDisplayMetrics().density);
		mPaint.setColor(SHADE);
		mPath.setFillType(Path.FillType.EVEN_ODD);
	}

	public void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
	}

	RectF getSpot() {
		return mSpot;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (mSpot.isEmpty()) {
			float size = Math.max(MIN_SPOT, Math.min(w, h) / 3f);
			mSpot.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		}
		clamp();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		mPath.addOval(mSpot, Path.Direction.CW);
		canvas.drawPath(mPath, mPaint);
		int half = mHandleSize / 2;
		for (int i = 0; i < 4; i++) {
			int x = Math.round(i % 2 == 0 ? mSpot.left : mSpot.right);
			int y = Math.round(i < 2 ? mSpot.top : mSpot.bottom);
			mHandles[i].setBounds(x - half, y - half, x + half, y + half);
			mHandles[i].draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mDragging = mSpot.contains(x, y) ? -1 : -2;
			for (int i = 0; i < 4; i++) {
				float cx = i % 2 == 0 ? mSpot.left : mSpot.right;
				float cy = i < 2 ? mSpot.top : mSpot.bottom;
				if (Math.abs(x - cx) <= mHandleSize && Math.abs(y - cy) <= mHandleSize) {
					mDragging = i;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == -1) {
				mSpot.offset(x - mLastX, y - mLastY);
			} else if (mDragging >= 0) {
				// A corner stops at the view's edge.
				x = Math.max(0, Math.min(getWidth(), x));
				y = Math.max(0, Math.min(getHeight(), y));
				if (mDragging % 2 == 0) {
					mSpot.left = Math.min(x, mSpot.right - MIN_SPOT);
				} else {
					mSpot.right = Math.max(x, mSpot.left + MIN_SPOT);
				}
				if (mDragging < 2) {
					mSpot.top = Math.min(y, mSpot.bottom - MIN_SPOT);
				} else {
					mSpot.bottom = Math.max(y, mSpot.top + MIN_SPOT);
				}
			}
			clamp();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = -2;
			break;
		}
		mLastX = x;
		mLastY = y;
		// The page below takes no touches while the spotlight shows.
		return true;
	}

	/** Keeps the spot inside the view, moving it back rather than shrinking it where it fits. */
	private void clamp() {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		if (mSpot.width() > w) {
			mSpot.left = 0;
			mSpot.right = w;
		}
		if (mSpot.height() > h) {
			mSpot.top = 0;
			mSpot.bottom = h;
		}
		mSpot.offset(Math.max(0, -mSpot.left) - Math.max(0, mSpot.right - w),
				Math.max(0, -mSpot.top) - Math.max(0, mSpot.bottom - h));
	}
}
