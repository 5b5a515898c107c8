// Stand-in for the TouchVG drawing library's PaintView (an outside library, backed by a native
// graphics kernel, that no registry serves): a plain finger-drawing View with the members the app
// calls, driven through MyPaintView.
package touchvg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A transparent surface that keeps the strokes drawn on it with a finger and draws them.
 */
public class PaintView extends View {

	private final ArrayList<Path> mPaths = new ArrayList<Path>();
	private final ArrayList<Paint> mPaints = new ArrayList<Paint>();

	/** the pen of the next stroke */
	final Paint mPen = new Paint(Paint.ANTI_ALIAS_FLAG);
	String mShapeType = "splines";
	boolean mDisallowIntercept;

	private Path mPath;
	private float mLastX;
	private float mLastY;

	public PaintView(Context context) {
		this(context, null);
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPen.setColor(Color.BLACK);
		mPen.setStyle(Paint.Style.STROKE);
		mPen.setStrokeCap(Paint.Cap.ROUND);
		mPen.setStrokeJoin(Paint.Join.ROUND);
		mPen.setStrokeWidth(4);
	}

	/**
	 * @return the version of this drawing kernel
	 */
	public static String getAndroidVersion() {
		return "1.0";
	}

	void clear() {
		mPaths.clear();
		mPaints.clear();
		mPath = null;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mDisallowIntercept && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mPath = new Path();
			mPath.moveTo(x, y);
			mPaths.add(mPath);
			mPaints.add(new Paint(mPen));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mPath == null) {
				return false;
			}
			if ("splines".equals(mShapeType) && event.getAction() == MotionEvent.ACTION_MOVE) {
				// a smooth curve through the midpoints of the finger's positions
				mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			} else {
				mPath.lineTo(x, y);
			}
			break;
		default:
			return false;
		}
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mPaths.size(); i++) {
			canvas.drawPath(mPaths.get(i), mPaints.get(i));
		}
	}
}
