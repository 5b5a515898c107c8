package com.galvovex.dps.view.annotation;

/**
 * A hand-drawing board for a web page: opened empty or with the strokes saved before, it hands
 * back the drawing as a PNG and the strokes as JSON text when the user closes it.
 */
public interface IJSAnnotationHelper {

	void open(OnCloseListener listener);

	/**
	 * @param shapes strokes as returned by {@link #getShapes()} before
	 */
	void open(String shapes, OnCloseListener listener);

	/**
	 * @return PNG of the board (the picture under it included) scaled by scale, or null when the
	 *         board has no size yet
	 */
	byte[] getBitmap(float scale);

	/**
	 * @return the strokes as JSON text
	 */
	String getShapes();
}
