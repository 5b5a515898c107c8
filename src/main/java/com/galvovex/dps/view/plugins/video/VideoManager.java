/*
 * Tracks in static fields the one video view that is currently playing. When a different view
 * registers, the previous one is reset, so only one plays at a time. getInstance returns a
 * singleton that holds no state of its own.
 */
package com.galvovex.dps.view.plugins.video;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class VideoManager {

	private static final String TAG = "VideoManager";

	public static VideoManager videoManager = null;

	public static VideoManager getInstance(Context context) {
		if (videoManager == null) {
			videoManager = new VideoManager(context);
		}
		return videoManager;
	}

	private VideoManager(Context context) {

	}

	public static boolean HAS_VIDEO_PLAYING = false; // 当前是否有视频正在播放

	public static FrameLayout currentVideo = null; // 当前正在播放的视频

	/**
	 * 通知videomanager，有个新的视频正在播放。
	 * 
	 * @param video
	 */
	public static synchronized void registered(FrameLayout video) {
		// The first registration sets HAS_VIDEO_PLAYING; registering the same view again changes
		// nothing.
		if (currentVideo == null) {
			HAS_VIDEO_PLAYING = true;
		} else if (currentVideo != video) {
			((VideoPlayerView) currentVideo).resetForMutliVideo();
		}
		currentVideo = video;
	}

	/**
	 * 告诉videomanager，当前的视频已经释放了。允许其它视频播放了。
	 */
	public static void destory() {
		HAS_VIDEO_PLAYING = false;
		currentVideo = null;
	}

	/**
	 * 告诉videomanager，当前的视频已经释放了，将其重置。
	 */
	public static void unRegistered() {
		// Resets the current view but leaves it registered; destory() is what clears the
		// registration.
		if (currentVideo instanceof VideoPlayerView) {
			try {
				VideoPlayerView vv = ((VideoPlayerView) currentVideo);
				if (vv != null) {
					vv.resetForMutliVideo();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
}
