package com.galvovex.dps.view.controlpanel.music.metronome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of numbers: three rows show, the middle one is the current item. Dragging up
 * or down turns the wheel an item at a time; listeners hear each change.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 3;

	private NumericWheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint mPaint;
	private Drawable mCenterDrawable;
	private float mLastY;
	/** How far the rows are dragged from their rest position, less than half a row. */
	private float mScrollOffset = 0;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setBackgroundResource(R.drawable.wheel_bg);
		mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes index the current item (kept inside the adapter's range) and tells the listeners if
	 * it changed.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter != null) {
			index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (60 * density), widthMeasureSpec);
		int height = resolveSize((int) (VISIBLE_ITEMS * 36 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getHeight() / VISIBLE_ITEMS;
		int centerTop = itemHeight * (VISIBLE_ITEMS / 2);
		mCenterDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
		mCenterDrawable.draw(canvas);
		if (mAdapter == null) {
			return;
		}
		mPaint.setTextSize(itemHeight * 0.6f);
		float textShift = -(mPaint.ascent() + mPaint.descent()) / 2;
		// one row more on each side, so that a dragged wheel shows no gap
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = mAdapter.getItem(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			mPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			float centerY = centerTop + itemHeight / 2f + i * itemHeight + mScrollOffset;
			canvas.drawText(text, getWidth() / 2f, centerY + textShift, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			float itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
			// dragging down by half a row brings the previous item to the middle
			while (mScrollOffset > itemHeight / 2 && mCurrentItem > 0) {
				mScrollOffset -= itemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mScrollOffset < -itemHeight / 2 && mCurrentItem < mAdapter.getItemsCount() - 1) {
				mScrollOffset += itemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			mScrollOffset = Math.max(-itemHeight / 2, Math.min(mScrollOffset, itemHeight / 2));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
