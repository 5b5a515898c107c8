package com.galvovex.dps.view.plugins.pointread;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvovex.dps.utils.LogTag;

/**
 * Plays the point-read sounds of the reader one at a time: a new sound stops the one playing.
 */
public class MediaPlayerManager {

	private static final String TAG = "MediaPlayerManager";

	private static MediaPlayerManager mInstance;

	private MediaPlayer mPlayer;

	private MediaPlayerManager() {
	}

	public static synchronized MediaPlayerManager getMediaPlayerManagerInstance() {
		if (mInstance == null) {
			mInstance = new MediaPlayerManager();
		}
		return mInstance;
	}

	/**
	 * Stops the sound playing, if any, and plays this one from its start.
	 * 
	 * @param url a file path or address
	 */
	public void play(String url) {
		stop();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mp == mPlayer) {
						stop();
					}
				}
			});
			player.prepare();
			player.start();
			mPlayer = player;
		} catch (Exception e) {
			LogTag.error(TAG, "cannot play " + url + ": " + e.getMessage());
			player.release();
		}
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
