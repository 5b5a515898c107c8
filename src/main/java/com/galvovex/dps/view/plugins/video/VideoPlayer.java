/*
 * Wraps a VideoView playing a path or URL and implements PlayerControl, so a BarController added
 * with setMediaController can drive it. The constructor prepares a separate MediaPlayer
 * synchronously only to read the duration, then releases it, and getDuration returns that cached
 * value. start() begins playback at once if already prepared; otherwise it waits for VideoView's
 * prepared callback. Both start and pause hand a behavior map to readPluginInfo. zoom either opens
 * VideoActivity with the current state or, when already in full screen, finishes that activity.
 */
package com.galvovex.dps.view.plugins.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.HashMap;

public class VideoPlayer extends PluginFrameLayout implements
		BarController.PlayerControl, MediaPlayer.OnCompletionListener {
	private final static String TAG = "Player";

	private VideoView mVideoView;

	private BarController mController;

	private String mURI;

	private Context mContext;

	/**
	 * Duration in milliseconds, cached by the constructor. It stays 0 if preparing failed, and
	 * BarController then leaves the seek bar's thumb unmoved.
	 */
	private int mDuration;

	// 是否循环播放
	private boolean isLoop = false;

	// 是否出现控制条
	private boolean isShowController = true;

	private boolean mZoomInOrZoomOut;

	private int mPluginId;

	/**
	 * Set only inside the prepared callback, so the first start() always goes through the deferred
	 * path.
	 */
	private boolean mIsPrepared = false;

	private IVideoPreparedListener mPreparedListener = null;

	public VideoPlayer(final Context context, String urlString, int mPluginId) {
		super(context);
		this.mContext = context;
		this.mURI = urlString;
		this.mPluginId = mPluginId;
		mVideoView = new VideoView(context);
		mVideoView.setVideoPath(mURI);
		mVideoView.requestFocus();
		mVideoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mVideoView.setZOrderMediaOverlay(true);
		mVideoView.setOnCompletionListener(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		addView(mVideoView, params);
		MediaPlayer p = new MediaPlayer();
		try {
			p.setDataSource(mURI);
			p.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare() blocks the calling thread until the source is ready. The finally block
			// releases this probe player whether or not that succeeds.
			p.prepare();
			mDuration = p.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			p.release();
		}
	}

	public void setMediaController(BarController controller) {
		mController = controller;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		// A controller already attached to a parent can't be added here; addView throws for a view
		// that has one.
		addView(mController, params);
		attachMediaController();
	}

	private void attachMediaController() {
		if (null != mController) {
			mController.setMediaPlayer(this);
		}
	}

	@Override
	public void reset() {
		if (mVideoView != null) {
			// Rewinds without reporting a behavior, unlike start and pause.
			mVideoView.pause();
			mVideoView.seekTo(0);
		}
	}

	@Override
	public void start() {
		if (mVideoView != null) {
			if (mIsPrepared) {
				mVideoView.start();
				if (mPreparedListener != null) {
					mPreparedListener.onPrepared();
				}
			} else {
				// Calling start() again before preparation finishes only replaces this listener.
				// The mIsPrepared guard stops repeated callbacks from starting playback twice.
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// 当前是否已经init视频控件，防止重复init
						if (!mIsPrepared) {
							mVideoView.start();
							if (mPreparedListener != null) {
								mPreparedListener.onPrepared();
							}
							mIsPrepared = true;
						}
					}
				});
			}
			// Reported right away, whether playback starts now or later in the callback.
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			behavior.put("PlayMode", 1);// 播放模式:    1 - 播放 0 - 停止
			behavior.put("behaviorFun", 0);// 播放行为:    0 - 播放  1 - 暂停
			readPluginInfo(25, behavior, mPluginId);
		}
	}

	@Override
	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			behavior.put("PlayMode", 1);// 播放模式: 1 - 播放 0 - 停止
			behavior.put("behaviorFun", 1);// 播放行为: 0 - 播放 1 - 暂停
			readPluginInfo(25, behavior, mPluginId);
		}
	}

	@Override
	public void zoom(boolean zoomInOrOut) {
		// Outside full screen, it passes the URL, plugin id, loop and controller flags, playing
		// state and position so VideoActivity can resume. Passing true forces is_playing to be
		// true. The parent must be a VideoPlayerView, and it is reset afterwards. In full screen,
		// mContext must be a VideoActivity.
		if (!mZoomInOrZoomOut) {
			Intent intent = new Intent();
			intent.setClass(mContext, VideoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("video_url", mURI);
			intent.putExtra("pluginId", mPluginId);
			intent.putExtra("is_loop", isLoop);
			intent.putExtra("is_show_controler", isShowController);
			// 如果方法调用时没给参数，则判断当前页面是否正在播放、
			intent.putExtra("is_playing", zoomInOrOut ? true : isPlaying());
			intent.putExtra("position", getCurrentPosition());
			mContext.startActivity(intent);
			// 页面跳走后，将当前播放器置为初始化状态
			if ((VideoPlayerView) getParent() != null)
				((VideoPlayerView) getParent()).reset();
			// 关闭画面的activity
		} else {
			((VideoActivity) mContext).finish();
		}
	}

	@Override
	public void release() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int i) {
		if (mVideoView != null) {
			mVideoView.seekTo(i);
		}
	}

	@Override
	public boolean isPlaying() {
		if (mVideoView != null) {
			return mVideoView.isPlaying();
		} else {
			return false;
		}
	}

	public void setPlayLoop(boolean isLoop) {
		this.isLoop = isLoop;
	}

	public void setShowControllerPanel(boolean isShowController) {
		this.isShowController = isShowController;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogTag.i(TAG, "onCompletion(): isLoop=" + isLoop);
		// After completion isPlaying is false, so playPauseClicked goes through play() and starts
		// the video again. A controller must be set. Without looping, the video rewinds and the
		// icon goes back to play.
		if (isLoop) {
			// 执行另外一套播放代码
			this.mController.playPauseClicked();
		} else {
			reset();
			this.mController.updatePlayPause();
		}
	}

	/**
	 * 是否在全屏播放界面。
	 */
	public boolean isZoomInOrZoomOut() {
		return this.mZoomInOrZoomOut;
	}

	/**
	 * 设置是否在全屏播放界面。
	 * 
	 * @param mZoomInOrZoomOut
	 */
	public void setZoomInOrZoomOut(boolean mZoomInOrZoomOut) {
		this.mZoomInOrZoomOut = mZoomInOrZoomOut;
	}

	public interface IVideoPreparedListener {
		public void onPrepared();
	}

	public void setOnIVideoPreparedListener(IVideoPreparedListener listener) {
		mPreparedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false means only the down event of each gesture arrives here, so the bar
		// toggles once per tap.
		if (isShowController && mController != null) {
			if (mController.isShowing()) {
				mController.hide();
			} else {
				mController.show();
			}
		}
		return false;
	}

}
