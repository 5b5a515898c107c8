package com.galvovex.dps.view.annotation;

import android.content.Intent;

/**
 * Receives the result of an activity that an annotation board started (picture chooser, camera)
 * from the activity that hosts the board.
 */
public interface OnActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
