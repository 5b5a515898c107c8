package com.galvovex.dps.view.annotation;

/**
 * Told when the user closes a hand-drawing board: whether anything is drawn on it and whether a
 * picture lies under the drawing.
 */
public interface OnCloseListener {
	void onClose(boolean isPainted, boolean hasImage);
}
