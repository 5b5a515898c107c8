/*
 * Shows a sound as a play button laid out in the entity's bound box. initialize passes the audio
 * path and icon through AndroidUtils.enDeCryption before they are read, and picks the button
 * image: a saved drawing beside the icon if present, otherwise the icon, otherwise a built-in
 * resource. The MediaPlayer is made on the first play and kept between clicks. destroy only pauses
 * and rewinds it, while releaseResources frees the player, the drawing popup and the icon bitmap.
 */
package com.galvovex.dps.view.plugins.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.audio.Audio;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.statistic.StatisticContant;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.HashMap;

/**
 * A sound on the page: its play icon plays and pauses it; a long press draws on the icon
 * (AudioPopupWindow), and the drawing, saved beside the icon, shows in its place.
 */
public class AudioView extends PluginFrameLayout implements PluginView<Audio>,
		MediaPlayer.OnCompletionListener {

	private static final String TAG = "AudioView";

	/** the drawing surface's side, in design pixels */
	private static final int POPUP_SIZE = 300;

	private final Context mContext;
	private Audio mEntity;
	private ImageButton mPlayButton;
	private Bitmap mIcon;
	private MediaPlayer mPlayer;
	private AudioPopupWindow mPopupWindow;

	public AudioView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void initialize(Audio entity) {
		mEntity = entity;
		Box box = entity.getBoundBox();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(),
				Gravity.LEFT);
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		setLayoutParams(lp);
		AndroidUtils.enDeCryption(entity.getAudioPath());

		mPlayButton = new ImageButton(mContext);
		mPlayButton.setBackgroundDrawable(null);
		mPlayButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String icon = entity.getPlayIcon();
		if (icon != null) {
			AndroidUtils.enDeCryption(icon);
			// A drawing saved as bak_annotation.png in the icon's folder takes the icon's place on
			// the button.
			File drawing = new File(new File(icon).getParent(), "bak_annotation.png");
			// Scales to a square of the box's shorter side; a 120×80 box asks for 80×80.
			int side = Math.min(box.getWidth(), box.getHeight());
			mIcon = BitmapUtils.scaleImageFile(drawing.exists() ? drawing.getPath() : icon, side,
					side);
		}
		if (mIcon != null) {
			mPlayButton.setImageBitmap(mIcon);
		} else {
			mPlayButton.setImageResource(R.drawable.test);
		}
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays when there is no player yet or it is paused or finished, and pauses
				// otherwise. The click is recorded first, with behaviorFun 0 for play and 1 for
				// pause.
				boolean play = mPlayer == null || !mPlayer.isPlaying();
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				behavior.put("PlayMode", StatisticContant.PLAYMODE_MANUAL);
				behavior.put("behaviorFun", play ? 0 : 1);
				readPluginInfo(StatisticContant.PLUGIN_AUDIO, behavior, mEntity.getId());
				if (play) {
					play();
				} else {
					mPlayer.pause();
				}
			}
		});
		if (icon != null) {
			// The long press for drawing is only set up when the sound has a play icon.
			mPlayButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mPopupWindow == null) {
						int size = AndroidUtils.transform(POPUP_SIZE);
						mPopupWindow = new AudioPopupWindow(mContext, size, size);
					}
					mPopupWindow.showPopupWindow(AudioView.this, mPlayButton, mPlayButton, mEntity);
					return true;
				}
			});
		}
		addView(mPlayButton, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	private void play() {
		// prepare is synchronous, so the first click reads the file on the calling thread; later
		// clicks reuse the prepared player.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(mEntity.getAudioPath());
				mPlayer.setOnCompletionListener(this);
				mPlayer.prepare();
			} catch (Exception e) {
				LogTag.error(TAG, "cannot play " + mEntity.getAudioPath() + ": " + e.getMessage());
				// The failed player is freed and cleared so the next click builds a new one.
				mPlayer.release();
				mPlayer = null;
				return;
			}
		}
		mPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds on completion so the next start plays from the beginning with the same player.
		mp.seekTo(0);
	}

	@Override
	public void onRender() {
	}

	@Override
	public View getView() {
		return this;
	}

	/** Stops the sound and rewinds it. */
	@Override
	public void destroy() {
		clearAnimation();
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			// The player is kept, so a later click resumes from the start without preparing again.
			mPlayer.seekTo(0);
		}
	}

	@Override
	public void releaseResources() {
		if (mPlayer != null) {
			mPlayer.release();
			// Cleared so play() creates a new player if the view is used again.
			mPlayer = null;
		}
		if (mPopupWindow != null) {
			mPopupWindow.dismissPopupWindow();
			mPopupWindow.releaseResource();
			mPopupWindow = null;
		}
		if (mPlayButton != null) {
			// The bitmap is detached from the button before it is recycled below, so the button
			// never draws a recycled bitmap.
			mPlayButton.setImageDrawable(null);
		}
		if (mIcon != null) {
			mIcon.recycle();
			mIcon = null;
		}
	}

	@Override
	public void onPause() {
		// Pauses only; the position is kept and the next click resumes there.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	@Override
	public void onResume() {
	}
}
