package com.galvovex.dps.view.laserpen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * The laser pen: a red dot follows the finger over the page and leaves a trail that fades within
 * a moment; nothing is kept. The page below takes no touches while it shows.
 */
public class LaserPenView extends View {
	private static final long FADE_MS = 500;
	private static final int MAX_POINTS = 256;

	private final float[] mX = new float[MAX_POINTS];
	private final float[] mY = new float[MAX_POINTS];
	private final long[] mTime = new long[MAX_POINTS];
	/** Whether each point begins a new stroke and so joins no earlier point. */
	private final boolean[] mStrokeStart = new boolean[MAX_POINTS];
	/** Ring buffer: mFirst is the oldest point, mCount how many there are. */
	private int mFirst;
	private int mCount;
	private boolean mTouching;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public LaserPenView(Context context) {
		super(context);
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			add(event.getX(), event.getY());
			mTouching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				add(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			add(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			break;
		}
		invalidate();
		return true;
	}

	private void add(float x, float y) {
		int i = (mFirst + mCount) % MAX_POINTS;
		if (mCount == MAX_POINTS) {
			mFirst = (mFirst + 1) % MAX_POINTS;
		} else {
			mCount++;
		}
		mX[i] = x;
		mY[i] = y;
		mTime[i] = SystemClock.uptimeMillis();
		mStrokeStart[i] = !mTouching;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// Points older than the fade, except the finger's own while it rests, are dropped.
		while (mCount > (mTouching ? 1 : 0) && now - mTime[mFirst] > FADE_MS) {
			mFirst = (mFirst + 1) % MAX_POINTS;
			mCount--;
		}
		for (int n = 0; n < mCount; n++) {
			int i = (mFirst + n) % MAX_POINTS;
			float life = mTouching && n == mCount - 1 ? 1f
					: Math.max(0f, 1f - (now - mTime[i]) / (float) FADE_MS);
			mPaint.setARGB((int) (255 * life), 255, 30, 30);
			if (n > 0 && !mStrokeStart[i]) {
				int j = (mFirst + n - 1) % MAX_POINTS;
				mPaint.setStrokeWidth(mRadius * life);
				canvas.drawLine(mX[j], mY[j], mX[i], mY[i], mPaint);
			}
			if (n == mCount - 1) {
				canvas.drawCircle(mX[i], mY[i], mRadius * (mTouching ? 1.2f : life), mPaint);
			}
		}
		if (mCount > (mTouching ? 1 : 0)) {
			postInvalidateDelayed(16);
		}
	}
}
