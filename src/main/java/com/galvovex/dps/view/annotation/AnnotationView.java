/*
 * Keeps a list of finished strokes and the one under the finger, each holding its shape, pen
 * settings and a flat array of x,y values, and paints them in onDraw with one shared Paint and
 * Path. onTouchEvent starts, drags and commits strokes or, in eraser mode, removes each stroke
 * whose outline passes near the touch. Pen and shape setters affect only strokes begun afterwards,
 * because each Stroke copies them at touch-down. toJson and fromJson carry the finished strokes
 * out and back.
 */
package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawing surface of an annotation board: finger strokes (free hand, line, rectangle or
 * ellipse) in the chosen colour, alpha, width and line style, an eraser that removes each stroke
 * it touches, and the strokes as JSON text (the record's endorse.vg). While drawing is off,
 * touches go through to the page below.
 */
public class AnnotationView extends View {
	/**
	 * Shape codes stored in each stroke and in the JSON.
	 */
	public static final int FREEHAND = 0;
	public static final int LINE = 1;
	public static final int RECT = 2;
	public static final int ELLIPSE = 3;

	/**
	 * Line styles; draw maps them to dash patterns.
	 */
	public static final int SOLID = 0;
	public static final int DOTTED = 1;
	public static final int POINT = 2;

	/** How near (px) the eraser must come to a stroke to remove it. */
	private static final float ERASE_RADIUS = 16;

	/**
	 * One stroke with the pen it was drawn with.
	 */
	private static class Stroke {
		int shape, color, alpha, width, style;
		/**
		 * Flat x,y pairs; size counts floats, not points, so a stroke of n points has size 2n.
		 */
		float[] points = new float[16];
		int size;

		void add(float x, float y) {
			// Capacity doubles when full: the ninth point (size 16) grows the array from 16 to 32.
			if (size + 2 > points.length) {
				float[] more = new float[points.length * 2];
				System.arraycopy(points, 0, more, 0, size);
				points = more;
			}
			points[size++] = x;
			points[size++] = y;
		}

		/** The outline as a polyline, for the eraser. */
		float[] outline() {
			// Free-hand and line points already form the polyline; only the used part is copied.
			if (shape == FREEHAND || shape == LINE) {
				float[] p = new float[size];
				System.arraycopy(points, 0, p, 0, size);
				return p;
			}
			RectF r = bounds();
			// A rectangle becomes a closed outline of five points, the first repeated at the end.
			if (shape == RECT) {
				return new float[] { r.left, r.top, r.right, r.top, r.right, r.bottom,
						r.left, r.bottom, r.left, r.top };
			}
			// An ellipse becomes 25 points in 15-degree steps (PI/12); point 24 lands on point 0
			// and closes the loop.
			float[] p = new float[50];
			for (int i = 0; i <= 24; i++) {
				double a = Math.PI * i / 12;
				p[2 * i] = (float) (r.centerX() + Math.cos(a) * r.width() / 2);
				p[2 * i + 1] = (float) (r.centerY() + Math.sin(a) * r.height() / 2);
			}
			return p;
		}

		RectF bounds() {
			// Spans the first point and the last one and needs size of at least 4; for rectangles
			// and ellipses those are the two drag corners.
			RectF r = new RectF(points[0], points[1], points[size - 2], points[size - 1]);
			// Sorting lets a drag up or to the left still give a rectangle with left less than
			// right and top less than bottom.
			r.sort();
			return r;
		}
	}

	private final List<Stroke> mStrokes = new ArrayList<Stroke>();
	/**
	 * The stroke under the finger, not yet in mStrokes, so the eraser cannot reach it.
	 */
	private Stroke mCurrent;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	/**
	 * These defaults match those fromJson uses for missing fields.
	 */
	private int mColor = Color.RED;
	private int mAlpha = 255;
	private int mWidth = 4;
	private int mStyle = SOLID;
	private int mShape = FREEHAND;
	private boolean mEraser;
	private boolean mDrawing = true;

	public AnnotationView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setPen(int color, int alpha, int width, int style) {
		mColor = color;
		mAlpha = alpha;
		// A width below 1 is raised to 1.
		mWidth = Math.max(1, width);
		mStyle = style;
	}

	public int getPenColor() {
		return mColor;
	}

	public int getPenAlpha() {
		return mAlpha;
	}

	public int getPenWidth() {
		return mWidth;
	}

	public int getLineStyle() {
		return mStyle;
	}

	/**
	 * Choosing a shape leaves the eraser and turns drawing back on.
	 */
	public void setShape(int shape) {
		mShape = shape;
		mEraser = false;
		mDrawing = true;
	}

	public void setEraser(boolean eraser) {
		mEraser = eraser;
		mDrawing = true;
	}

	/** Off: the board lets touches through to the page. */
	public void setDrawing(boolean drawing) {
		mDrawing = drawing;
	}

	public boolean isPainted() {
		return !mStrokes.isEmpty();
	}

	public void clear() {
		mStrokes.clear();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mDrawing) {
			// Returning false lets the touch pass to views below the overlay.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A page that slides sideways must not take the stroke.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mEraser) {
				eraseAt(x, y);
			} else {
				mCurrent = new Stroke();
				mCurrent.shape = mShape;
				mCurrent.color = mColor;
				mCurrent.alpha = mAlpha;
				mCurrent.width = mWidth;
				mCurrent.style = mStyle;
				// The start point is added twice so size is 4 at once: bounds works on a tap, and
				// other shapes can overwrite the second pair as their end corner.
				mCurrent.add(x, y);
				mCurrent.add(x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEraser) {
				eraseAt(x, y);
			} else if (mCurrent != null) {
				if (mCurrent.shape == FREEHAND) {
					mCurrent.add(x, y);
				} else {
					// Lines, rectangles and ellipses keep just two points, updating the end corner
					// as the finger moves.
					mCurrent.points[2] = x;
					mCurrent.points[3] = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture still keeps the stroke drawn so far.
		case MotionEvent.ACTION_CANCEL:
			if (mCurrent != null) {
				mStrokes.add(mCurrent);
				mCurrent = null;
			}
			break;
		}
		invalidate();
		return true;
	}

	private void eraseAt(float x, float y) {
		// Walking backwards keeps the indexes of strokes not yet checked valid after a remove.
		for (int i = mStrokes.size() - 1; i >= 0; i--) {
			Stroke s = mStrokes.get(i);
			// The reach grows with stroke width: width 4 gives 16 + 2 = 18 px.
			if (near(s.outline(), x, y, ERASE_RADIUS + s.width / 2f)) {
				mStrokes.remove(i);
			}
		}
	}

	/** Whether (x, y) lies within r of the polyline p. */
	static boolean near(float[] p, float x, float y, float r) {
		// Each pass tests the segment from one point to the next.
		for (int i = 0; i + 1 < p.length; i += 2) {
			float ax = p[i], ay = p[i + 1];
			// A last point with no successor is treated as a segment of zero length.
			float bx = i + 3 < p.length ? p[i + 2] : ax;
			float by = i + 3 < p.length ? p[i + 3] : ay;
			float dx = bx - ax, dy = by - ay;
			float len = dx * dx + dy * dy;
			// t is the touch projected onto the segment, clamped to 0..1 so the nearest point
			// never lies beyond either end.
			float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len));
			float ex = ax + t * dx - x, ey = ay + t * dy - y;
			// Squared lengths are compared, so no square root is needed.
			if (ex * ex + ey * ey <= r * r) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Later strokes paint over earlier ones, and the live stroke over all of them.
		for (Stroke s : mStrokes) {
			draw(canvas, s);
		}
		if (mCurrent != null) {
			draw(canvas, mCurrent);
		}
	}

	private void draw(Canvas canvas, Stroke s) {
		mPaint.setColor(s.color);
		// setColor also sets the paint's alpha from the colour, so the stroke's alpha must be
		// applied after it.
		mPaint.setAlpha(s.alpha);
		mPaint.setStrokeWidth(s.width);
		if (s.style == DOTTED) {
			// Dashes scale with width: width 4 gives 12 px on and 8 px off.
			mPaint.setPathEffect(new DashPathEffect(new float[] { s.width * 3, s.width * 2 }, 0));
		} else if (s.style == POINT) {
			// Dashes of 1 px with round caps come out as dots spaced twice the width apart.
			mPaint.setPathEffect(new DashPathEffect(new float[] { 1, s.width * 2 }, 0));
		} else {
			mPaint.setPathEffect(null);
		}
		mPath.reset();
		if (s.shape == RECT) {
			mPath.addRect(s.bounds(), Path.Direction.CW);
		} else if (s.shape == ELLIPSE) {
			mPath.addOval(s.bounds(), Path.Direction.CW);
		} else {
			// Free-hand strokes and lines are polylines through every stored point.
			mPath.moveTo(s.points[0], s.points[1]);
			for (int i = 2; i < s.size; i += 2) {
				mPath.lineTo(s.points[i], s.points[i + 1]);
			}
		}
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * @return the drawing alone on a transparent bitmap, or null while the view has no size
	 */
	public Bitmap getDrawingBitmap() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// Calling onDraw directly paints no background, so the bitmap stays transparent except for
		// the strokes.
		onDraw(new Canvas(b));
		return b;
	}

	/**
	 * @return the strokes as a JSON array of {shape, color, alpha, width, style, points}
	 */
	public String toJson() {
		JSONArray array = new JSONArray();
		try {
			for (Stroke s : mStrokes) {
				JSONObject o = new JSONObject();
				o.put("shape", s.shape);
				o.put("color", s.color);
				o.put("alpha", s.alpha);
				o.put("width", s.width);
				o.put("style", s.style);
				JSONArray p = new JSONArray();
				// Only the first size floats are written, not the array's spare capacity.
				for (int i = 0; i < s.size; i++) {
					p.put((double) s.points[i]);
				}
				o.put("points", p);
				array.put(o);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return array.toString();
	}

	/**
	 * Replaces the strokes by those of {@link #toJson()} text; text that does not parse leaves the
	 * board empty.
	 */
	public void fromJson(String json) {
		mStrokes.clear();
		// Null leaves the board empty without any parsing.
		if (json == null) {
			invalidate();
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Stroke s = new Stroke();
				s.shape = o.optInt("shape");
				s.color = o.optInt("color", Color.RED);
				s.alpha = o.optInt("alpha", 255);
				s.width = o.optInt("width", 4);
				s.style = o.optInt("style");
				JSONArray p = o.getJSONArray("points");
				// A trailing odd value without a partner is dropped.
				for (int j = 0; j + 1 < p.length(); j += 2) {
					s.add((float) p.getDouble(j), (float) p.getDouble(j + 1));
				}
				// Strokes with fewer than two points are dropped, since bounds and draw need at
				// least two.
				if (s.size >= 4) {
					mStrokes.add(s);
				}
			}
		} catch (JSONException e) {
			// Any parse error clears the strokes that were already read as well.
			mStrokes.clear();
		}
		invalidate();
	}
}
