package com.galvovex.dps.view.controlpanel.monitor.screencompare.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed (pinch, or double tap for twice
 * the size and back) and, while zoomed, moved with a finger. While zoomed it keeps the touches
 * from its parent (a pager) so that moving does not turn the page.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/** Zoom on top of the fitted picture, 1 = fitted. */
	private float mScale = 1f;
	/** Move on top of the fitted picture, in pixels. */
	private float mTransX = 0, mTransY = 0;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1f) {
					mTransX -= distanceX;
					mTransY -= distanceY;
					updateMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(mScale > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// a new picture starts fitted
		mScale = 1f;
		mTransX = mTransY = 0;
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(1f, Math.min(scale, MAX_SCALE));
		// keep the point under the focus where it is
		float factor = scale / mScale;
		mTransX = focusX - (focusX - mTransX) * factor;
		mTransY = focusY - (focusY - mTransY) * factor;
		mScale = scale;
		updateMatrix();
	}

	/** Fits the picture centred in the view, then applies the zoom and the move, never showing beyond the picture's edges. */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.setRectToRect(picture, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mMatrix.postScale(mScale, mScale);
		RectF shown = new RectF(picture);
		mMatrix.mapRect(shown);
		mTransX = clampMove(mTransX, shown.left, shown.right, getWidth());
		mTransY = clampMove(mTransY, shown.top, shown.bottom, getHeight());
		mMatrix.postTranslate(mTransX, mTransY);
		setImageMatrix(mMatrix);
	}

	/** A picture smaller than the view stays centred; a larger one may not leave a gap at an edge. */
	private static float clampMove(float move, float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - start - end) / 2;
		}
		return Math.max(viewSize - end, Math.min(move, -start));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
		}
		return true;
	}
}
