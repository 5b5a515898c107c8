/*
 * Plays a sound file through a MediaPlayer prepared in the constructor and exposes it as a
 * MediaPlayerControl, so that a CustomController given to setMediaController drives it and keeps
 * its marks in the given store. If preparing fails, or once the view leaves its window, the player
 * is released and set to null. Each call into the player is guarded, so actions then do nothing
 * and queries report 0 or false.
 */
package com.galvovex.dps.view.plugins.repeater;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.Toast;

import com.galvovex.dps.utils.LogTag;

/**
 * A repeater for a sound file: its control bar over a media player.
 */
public class AudioRepeater extends FrameLayout implements MediaPlayerControl {

	private static final String TAG = "AudioRepeater";

	private final Idatebase mDatabase;
	/** null when the file cannot be played, or once released */
	private MediaPlayer mPlayer;

	/**
	 * @param database where the marks of this file are kept
	 * @param filePath the sound file
	 */
	public AudioRepeater(Context context, Idatebase database, String filePath) {
		super(context);
		mDatabase = database;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(filePath);
			// prepare blocks until the file is ready, so the duration and position are valid as
			// soon as the constructor returns.
			mPlayer.prepare();
		} catch (Exception e) {
			LogTag.error(TAG, "cannot play " + filePath + ": " + e.getMessage());
			Toast.makeText(context, "无法播放此音频文件。", Toast.LENGTH_SHORT).show();
			// Frees the native player before the reference is dropped; later calls see null.
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Shows the control bar and lets it drive this player.
	 */
	public void setMediaController(CustomController controller) {
		controller.setMediaPlayer(this, mDatabase);
		addView(controller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After this release the view cannot play again, even if it is attached anew.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	@Override
	public void pause() {
		// Pauses only while playing, because CustomController.onPauseClicked calls pause whatever
		// the state.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	@Override
	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (mPlayer != null) {
			mPlayer.seekTo(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return 100;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
	}
}
