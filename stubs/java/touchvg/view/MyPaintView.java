// Stand-in for the TouchVG drawing library's MyPaintView (an outside library that no registry
// serves): sets the pen and shape of a PaintView and clears it.
package touchvg.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The drawing commands of a PaintView.
 */
public class MyPaintView {

	private final PaintView mView;

	/**
	 * @param paintView the PaintView to draw on
	 */
	public MyPaintView(View paintView, Context context) {
		mView = (PaintView) paintView;
	}

	public void setRedPen() {
		int alpha = mView.mPen.getAlpha();
		mView.mPen.setColor(Color.RED);
		mView.mPen.setAlpha(alpha);
	}

	/**
	 * @param type "splines" draws smooth freehand curves; any other type, straight segments
	 * @return the type used before
	 */
	public String setShapeType(String type) {
		String old = mView.mShapeType;
		mView.mShapeType = type;
		return old;
	}

	/**
	 * @param alpha 0 (clear) to 255 (opaque)
	 */
	public void penAlphaChanged(int alpha) {
		mView.mPen.setAlpha(alpha);
	}

	/**
	 * @return the pen's new width in pixels
	 */
	public float penWidthChanged(int width) {
		mView.mPen.setStrokeWidth(width);
		return mView.mPen.getStrokeWidth();
	}

	/**
	 * @param disallow true: a stroke keeps its touches from the views around (a pager does not
	 *            turn the page under the pen)
	 */
	public void setDisallowInterceptTouchEvent(boolean disallow) {
		mView.mDisallowIntercept = disallow;
	}

	/** Removes all strokes. */
	public void clearShapes() {
		mView.clear();
	}
}
