package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Makes the hand-drawing boards that web pages open.
 */
public class AnnotationFactory {

	/**
	 * @param frameLayout the container the board fills
	 */
	public static IJSAnnotationHelper getJSAnnotationHelper(Context context, FrameLayout frameLayout) {
		return new JSAnnotationHelper(context, frameLayout);
	}
}
