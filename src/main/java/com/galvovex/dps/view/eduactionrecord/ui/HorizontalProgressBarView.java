/*
 * Draws a two-colour bar: a grey track over the whole view, then a blue fill from the left edge
 * across the progress share of its width.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal bar filled from the left to its progress, 0 to 100.
 */
public class HorizontalProgressBarView extends View {

	private int mProgress;
	private final Paint mPaint = new Paint();

	public HorizontalProgressBarView(Context context) {
		super(context);
	}

	public HorizontalProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(0xFFC8CDD3);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(0xFF3A78C2);
		// Dividing by 100f keeps the math in floats, so a 300-pixel-wide view at progress 40 fills
		// 0 to 120.
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}
