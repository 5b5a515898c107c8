/*
 * Shows a page video full screen, built from the intent's extras: the file, the plugin id,
 * looping, whether the bar shows, the start position and whether it was playing. The VideoPlayer
 * gets a BarController and is seeked to the position, which is 0 when the extra is absent. It is
 * played through the bar if is_playing is set. Leaving the screen pauses it, and onDestroy
 * releases it.
 */
package com.galvovex.dps.view.plugins.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * A page video full screen. It takes over from the page's player at the position it had, playing
 * if it played; the player's zoom button closes it.
 */
public class VideoActivity extends Activity {

	private VideoPlayer mPlayer;
	private BarController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		int pluginId = intent.getIntExtra("pluginId", 0);
		mPlayer = new VideoPlayer(this, intent.getStringExtra("video_url"), pluginId);
		mPlayer.setBackgroundColor(Color.BLACK);
		mPlayer.setPlayLoop(intent.getBooleanExtra("is_loop", false));
		boolean showController = intent.getBooleanExtra("is_show_controler", true);
		mPlayer.setShowControllerPanel(showController);
		mPlayer.setZoomInOrZoomOut(true);
		mController = new BarController(this, pluginId);
		mPlayer.setMediaController(mController);
		setContentView(mPlayer);

		mPlayer.seekTo(intent.getIntExtra("position", 0));
		if (intent.getBooleanExtra("is_playing", false)) {
			mController.play();
		}
		if (showController) {
			mController.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			// Brings the bar's play/pause button in line with the paused player.
			mController.updatePlayPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player when the activity ends; it is not used afterwards.
		mPlayer.release();
	}
}
