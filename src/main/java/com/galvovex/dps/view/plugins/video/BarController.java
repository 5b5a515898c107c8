/*
 * Drives a video's bottom control bar (play/pause, zoom, seek bar, current and total time) through
 * the PlayerControl that the owning player hands over with setMediaPlayer. show(timeout) refreshes
 * the progress, makes the bar visible and queues a FADE_OUT message on mHandler, which calls
 * hide() when the timeout runs out; every tap or touch restarts that timer. A ProgressRefresher
 * chain on mProgressRefresher calls setProgress every 200 ms to map the player's position onto the
 * seek bar. While the user drags (mSeeking), the refresher stops and onProgressChanged seeks the
 * player instead. play() and reset() need a player to be set first.
 */
package com.galvovex.dps.view.plugins.video;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.Formatter;
import java.util.Locale;

public class BarController extends PluginFrameLayout {

	private static final String TAG = "CustomController";

	// common bar for play and stop
	private LinearLayout mLiLayout;

	// play/pause button
	private ImageButton mPlayPauseBtn;
	// full screen button
	private ImageButton mZoomBtn;

	private PlayerControl mPlayer;

	/**
	 * Milliseconds the bar stays visible after a show before FADE_OUT hides it.
	 */
	private static final int sDefaultTimeout = 5000;

	/**
	 * Used only as the Message.what code that mHandler matches; it is not a delay.
	 */
	private static final int FADE_OUT = 200;

	/**
	 * Lets show and hide skip visibility changes that are already in effect.
	 */
	private boolean mShowing;

	private SeekBar mSeekBar;

	private TextView mCurrentTimerView;

	private TextView mAllTimerView;

	// video mode
	private static final int MODE_NUMORL = 100;

	private static final int MODE_REPEATER_PREPARING = 101;

	private static final int MODE_REPEATER = 102;

	private int mMode = MODE_NUMORL;

	private StringBuilder mFormatBuilder;

	private Formatter mFormatter;

	/**
	 * True between the start and end of a user drag, so refreshes don't pull the thumb away from
	 * the finger.
	 */
	private boolean mSeeking = false;

	private FrameLayout mFrameLayout;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * refresher callbacks run on that thread.
	 */
	private Handler mProgressRefresher = new Handler();

	private int mPluginId;

	public BarController(Context context, int mPluginId) {
		super(context);
		this.mPluginId = mPluginId;
		mFormatBuilder = new StringBuilder();
		// Formatter writes into mFormatBuilder, which stringForTime clears and reuses on each
		// call.
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		setLayout();
		// getTumbPositionByTimer and getTumbPosition take the thumb's y from this bar's height.
		mFrameLayout = this;
		mLiLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.video_control_bar, null);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.LEFT);
		mLiLayout.setLayoutParams(layoutParams);
		addView(mLiLayout);
		mPlayPauseBtn = (ImageButton) mLiLayout.findViewById(R.id.play);
		mPlayPauseBtn.setOnClickListener(btnOnClickListener);
		mZoomBtn = (ImageButton) mLiLayout.findViewById(R.id.zoom);
		mZoomBtn.setOnClickListener(btnOnClickListener);
		mSeekBar = (SeekBar) mLiLayout.findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(mBarChangeListener);
		mCurrentTimerView = (TextView) mLiLayout.findViewById(R.id.currenttime);
		mAllTimerView = (TextView) mLiLayout.findViewById(R.id.alltime);
		// Starting invisible matches mShowing being false, so the first show() reveals the bar.
		setVisibility(View.INVISIBLE);
	}

	private void setLayout() {
		// Full parent width, 66 raw pixels high, because LayoutParams sizes are in px.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				66,
				Gravity.LEFT);
		setLayoutParams(layoutParams);
	}

	public void setMediaPlayer(PlayerControl player) {
		mPlayer = player;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		LogTag.i(TAG, "onWindowFocusChanged()-------02");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogTag.i(TAG, "widthMeasureSpec=" + widthMeasureSpec
				+ ", heightMeasureSpec" + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		LogTag.i(TAG, "left=" + left + ", top=" + top + ", right=" + right
				+ ", bottom=" + bottom);
		// Below 250 px of width the seek bar and both time labels are hidden; a later wider layout
		// shows them again.
		if ((right - left) < 250) {
			mSeekBar.setVisibility(View.INVISIBLE);
			mCurrentTimerView.setVisibility(View.INVISIBLE);
			mAllTimerView.setVisibility(View.INVISIBLE);
		} else {
			mSeekBar.setVisibility(View.VISIBLE);
			mCurrentTimerView.setVisibility(View.VISIBLE);
			mAllTimerView.setVisibility(View.VISIBLE);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Play taps restart the hide timer. Zoom passes false, so VideoPlayer.zoom takes is_playing
	 * from the current playing state, and the bar then hides.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play:
				playPauseClicked();
				show(sDefaultTimeout);
				break;
			case R.id.zoom:
				if (mPlayer != null) {
					mPlayer.zoom(false);
				}
				hide();
				break;
			}
		}
	};

	public void playPauseClicked() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				// Resumes through play() rather than mPlayer.start() so the progress refresher
				// restarts too.
				play();
			}
			updatePlayPause();
		}
	}

	public void play() {
		mPlayer.start();
		// Clears any pending refresher first so only one 200 ms chain is running.
		mProgressRefresher.removeCallbacksAndMessages(null);
		mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
	}

	/**
	 * Returns 0 and leaves the views untouched when there is no player or a drag is in progress.
	 * Example: max 1000, position 30,000 of 120,000 ms gives a progress of 250. The long cast
	 * keeps 1000 × 3,000,000 from overflowing int. A zero duration leaves the thumb where it is,
	 * but the labels are still written.
	 */
	private int setProgress() {
		int position = 0;
		if (mPlayer == null || mSeeking) {
			return position;
		}
		// 得到视频的当前进度
		position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mSeekBar != null) {
			if (duration > 0) {
				int pos = (int) (((long) mSeekBar.getMax() * position) / duration);
				mSeekBar.setProgress(pos);
			}
		}
		if (mCurrentTimerView != null) {
			mCurrentTimerView.setText(stringForTime(position));
		}
		if (mAllTimerView != null) {
			mAllTimerView.setText(stringForTime(duration));
		}
		return position;
	}

	/**
	 * Example: 3,725,000 ms is 3725 s, shown as 1:02:05; 65,000 ms is shown as 01:05. Hours appear
	 * only when nonzero.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// Without this reset, the formatter would append to the previous string.
		mFormatBuilder.setLength(0);
		return hours > 0 ? (mFormatter.format(
				"%d:%02d:%02d", hours, minutes, seconds).toString()) // %02d表示不够两位时用0填补
				: mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	public void updatePlayPause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayPauseBtn.setImageResource(R.drawable.repeater_pause);
		} else {
			// The play icon also shows when no player is set.
			mPlayPauseBtn.setImageResource(R.drawable.repeater_play_1);
		}
	}

	public Point getTumbPositionByTimer(int mesc) {
		Point p = new Point();
		int w = mSeekBar.getWidth() - mSeekBar.getPaddingLeft()
				- mSeekBar.getPaddingRight();
		// Maps a time in ms to the thumb's pixel x inside the padded track. Duration must be
		// non-zero. Example: width 500, padding 10 each side, 30,000 of 120,000 ms gives 120 + 10
		// = 130. The long cast keeps w * mesc from overflowing, as in setProgress.
		p.x = (int) ((long) w * mesc / mPlayer.getDuration()) + mSeekBar.getPaddingLeft();
		// The vertical middle of the seek bar, measured up from this bar's bottom: a 66 px bar
		// with a 20 px seek bar gives 56.
		p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
		return p;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(sDefaultTimeout);
		// Consuming every touch keeps the bar showing and stops the touch from reaching views
		// beneath it.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		// Returns false, so the trackball event still goes on to other handlers.
		return false;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	public void show(int timeout) {
		// The progress is refreshed only when the bar goes from hidden to shown.
		if (!mShowing) {
			setProgress();
			setVisibility(View.VISIBLE);
			mShowing = true;
		}
		updatePlayPause();
		Message msg = mHandler.obtainMessage(FADE_OUT);
		// A timeout of 0 schedules no hide, but it does not cancel one that is already queued.
		// Removing the old message first means only the latest timer counts.
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Rewinds through the player, then redraws the icon and labels; mPlayer must be set.
	 */
	public void reset() {
		mSeeking = false;
		mShowing = false;
		mPlayer.reset();
		updatePlayPause();
		setProgress();
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Reposts itself every 200 ms. play(), onStartTrackingTouch and onDetachedFromWindow remove it;
	 * onAttachedToWindow starts it again.
	 */
	class ProgressRefresher implements Runnable {
		@Override
		public void run() {
			if (mPlayer != null && !mSeeking
					&& mPlayer.getDuration() != 0) {
				setProgress();
			}
			// Removing the other pending posts folds extra chains, such as the one started by
			// onStopTrackingTouch, back into one.
			mProgressRefresher.removeCallbacksAndMessages(null);
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The refresher restarts only once a player has been set.
		if (mPlayer != null) {
			mProgressRefresher.removeCallbacksAndMessages(null);
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain so it doesn't keep polling a detached view.
		mProgressRefresher.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void hide() {
		if (mShowing) {
			setVisibility(View.INVISIBLE);
			mShowing = false;
		}
	}

	/**
	 * Handles the FADE_OUT messages queued by show.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mSeeking = true;
			// Freezes refreshing for the length of the drag.
			mProgressRefresher.removeCallbacksAndMessages(null);
			show(sDefaultTimeout);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mSeeking = false;
			// Refreshing resumes 200 ms after the finger lifts.
			mProgressRefresher.postDelayed(new ProgressRefresher(), 200);
			show(sDefaultTimeout);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Calls from setProgress arrive with fromUser false, so the periodic refresh never
			// triggers a seek. Example: progress 250 of max 1000 on a 120,000 ms video seeks to
			// 30,000 ms.
			if (!fromUser || mPlayer == null) {
				return;
			}
			int duration = mPlayer.getDuration();
			long newposition = ((long) progress * duration) / mSeekBar.getMax();
			mPlayer.seekTo((int) newposition);
			if (mCurrentTimerView != null)
				mCurrentTimerView.setText(stringForTime((int) newposition));
			if (mAllTimerView != null)
				mAllTimerView.setText(stringForTime(duration));
		}
	};

	/**
	 * Implemented by VideoPlayer. Positions and durations are in milliseconds, the unit
	 * stringForTime expects.
	 */
	public interface PlayerControl {
		/**
		 * reset play to the beginning
		 */
		void reset();

		void start();

		/**
		 * pause play
		 */
		void pause();

		/**
		 * sets full screen or back
		 * 
		 * @param zoomInOrOut
		 */
		void zoom(boolean zoomInOrOut);

		/**
		 * release media player
		 */
		void release();

		/**
		 * get video total duration
		 * 
		 * @return
		 */
		int getDuration();

		/**
		 * get current play position
		 * 
		 * @return
		 */
		int getCurrentPosition();

		/**
		 * play video by point position
		 * 
		 * @param i
		 */
		void seekTo(int i);

		boolean isPlaying();
	}

	/**
	 * Same mapping as getTumbPositionByTimer, but taken from the seek bar's current progress: 250
	 * of max 1000 on a 480 px track gives 120 plus the left padding.
	 */
	private Point getTumbPosition() {
		Point p = new Point();
		int w = mSeekBar.getWidth() - mSeekBar.getPaddingLeft()
				- mSeekBar.getPaddingRight();
		p.x = (mSeekBar.getProgress() * w) / mSeekBar.getMax()
				+ mSeekBar.getPaddingLeft();
		p.y = mFrameLayout.getHeight() - mSeekBar.getHeight() / 2;
		return p;
	}

}
