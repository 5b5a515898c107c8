package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery of page images shown as a cover flow: the page in the middle faces the reader, the
 * others turn away about the vertical axis, up to 30 degrees, and sink back the further they are
 * from the middle.
 */
public class CoverFlowView extends Gallery {

	/** Largest turn of a page, in degrees. */
	private static final float MAX_ROTATION = 30f;

	/** How far a fully turned page sinks back. */
	private static final float MAX_DEPTH = 150f;

	private final Camera mCamera = new Camera();

	public CoverFlowView(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
		setUnselectedAlpha(1f);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		float rotation = 0;
		if (child.getWidth() > 0) {
			rotation = (center - childCenter) * MAX_ROTATION / child.getWidth();
			rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		}
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, Math.abs(rotation) / MAX_ROTATION * MAX_DEPTH);
		mCamera.rotateY(rotation);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		// the transformation is asked for again only when the child redraws
		child.invalidate();
		return true;
	}
}
