package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A repeater for a video file: the video with its control bar at the bottom; a touch on the video
 * shows or hides the bar.
 */
public class VideoRepeater extends FrameLayout {

	private final Idatebase mDatabase;
	private final VideoView mVideoView;
	private CustomController mController;

	/**
	 * @param database where the marks of this file are kept
	 * @param filePath the video file
	 */
	public VideoRepeater(Context context, Idatebase database, String filePath) {
		super(context);
		mDatabase = database;
		mVideoView = new VideoView(context);
		mVideoView.setVideoPath(filePath);
		addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/**
	 * Docks the control bar at the bottom and lets it drive the video.
	 */
	public void setMediaController(CustomController controller) {
		mController = controller;
		controller.setMediaPlayer(mVideoView, mDatabase);
		addView(controller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touches on the bar stay there; those on the video toggle it
		if (event.getAction() == MotionEvent.ACTION_DOWN && mController != null) {
			if (mController.isShowing()) {
				mController.hide();
			} else {
				mController.show();
			}
		}
		return true;
	}
}
