package com.galvovex.dps.view.plugins.repeater;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The control bar of a repeater: play/pause, a seek bar with the time, an A-B repeat (set A, set
 * B, and the part between them plays over and over until cancelled) and marks (set one at the
 * current position; list them to jump to one or delete some).
 */
public class CustomController extends FrameLayout {

	/** what onPauseClicked returns: the media was paused, or playing */
	public static final int STATUS_PAUSED = 0;
	public static final int STATUS_PLAYING = 1;

	private static final int REFRESH_MS = 200;

	private MediaPlayerControl mPlayer;
	private Idatebase mDatabase;

	private final SeekBar mSeekBar;
	private final ImageButton mPlayButton;
	private final TextView mTimeView;
	private final View mRepeatButtons;
	private final View mSwitchButton;
	private final View mAButton;
	private final View mBButton;
	private final View mCancelButton;

	/** A and B in ms; -1 while not set */
	private int mPointA = -1;
	private int mPointB = -1;

	private boolean mSeeking;

	private final Handler mHandler = new Handler();

	private final Runnable mRefresher = new Runnable() {
		@Override
		public void run() {
			int position = mPlayer.getCurrentPosition();
			if (mPointB > mPointA && mPointA >= 0 && position >= mPointB) {
				mPlayer.seekTo(mPointA);
				position = mPointA;
			}
			if (!mSeeking) {
				showProgress(position);
			}
			mHandler.postDelayed(this, REFRESH_MS);
		}
	};

	public CustomController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.repeater_control_bar, this);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mPlayButton = (ImageButton) findViewById(R.id.repeater_play_1);
		mTimeView = (TextView) findViewById(R.id.currenttime);
		mRepeatButtons = findViewById(R.id.buttons);
		mSwitchButton = findViewById(R.id.repeater_switch);
		mAButton = findViewById(R.id.repeater_a);
		mBButton = findViewById(R.id.repeater_b);
		mCancelButton = findViewById(R.id.repeater);

		mPlayButton.setOnClickListener(mClickListener);
		mSwitchButton.setOnClickListener(mClickListener);
		mAButton.setOnClickListener(mClickListener);
		mBButton.setOnClickListener(mClickListener);
		mCancelButton.setOnClickListener(mClickListener);
		findViewById(R.id.repeater_mark).setOnClickListener(mClickListener);
		findViewById(R.id.repeater_mark_setting).setOnClickListener(mClickListener);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		showRepeat();
	}

	/**
	 * Binds the bar to the player it controls and the store of the marks.
	 */
	void setMediaPlayer(MediaPlayerControl player, Idatebase database) {
		mPlayer = player;
		mDatabase = database;
	}

	/**
	 * @param enable true: a switch button shows or hides the A-B buttons; false: no switch, the
	 *            A-B buttons always show
	 */
	public void setSwitchFunction(boolean enable) {
		mSwitchButton.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mRepeatButtons.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touches on the bar do not reach the video under it
		return true;
	}

	/**
	 * Pauses the media (the pause button, or the screen going to the background).
	 * 
	 * @return STATUS_PLAYING if it was playing, else STATUS_PAUSED; hand it to onResumeClicked
	 */
	public int onPauseClicked(View v) {
		int status = mPlayer.isPlaying() ? STATUS_PLAYING : STATUS_PAUSED;
		mPlayer.pause();
		mHandler.removeCallbacks(mRefresher);
		mPlayButton.setImageResource(R.drawable.repeater_play_1);
		return status;
	}

	/**
	 * Plays on unless the media was paused when onPauseClicked returned status.
	 * 
	 * @param status what onPauseClicked returned, or -1 when it has not been called: the media
	 *            then plays from its start
	 */
	public void onResumeClicked(View v, int status) {
		if (status != STATUS_PAUSED) {
			mPlayer.start();
			mPlayButton.setImageResource(R.drawable.repeater_pause);
			mHandler.removeCallbacks(mRefresher);
			mHandler.post(mRefresher);
		}
	}

	/**
	 * Stops: the media goes back to its start and the A-B repeat is cancelled.
	 */
	public void reset() {
		mHandler.removeCallbacks(mRefresher);
		mPointA = -1;
		mPointB = -1;
		showRepeat();
		mPlayer.pause();
		mPlayer.seekTo(0);
		mPlayButton.setImageResource(R.drawable.repeater_play_1);
		showProgress(0);
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = mPlayer.getCurrentPosition();
			switch (v.getId()) {
			case R.id.repeater_play_1:
				if (mPlayer.isPlaying()) {
					onPauseClicked(v);
				} else {
					onResumeClicked(v, STATUS_PLAYING);
				}
				break;
			case R.id.repeater_switch:
				mRepeatButtons.setVisibility(mRepeatButtons.getVisibility() == View.VISIBLE
						? View.GONE : View.VISIBLE);
				break;
			case R.id.repeater_a:
				mPointA = position;
				mPointB = -1;
				showRepeat();
				break;
			case R.id.repeater_b:
				// B after A: from now on the part from A to B repeats
				if (position > mPointA) {
					mPointB = position;
					mPlayer.seekTo(mPointA);
					onResumeClicked(v, STATUS_PLAYING);
					showRepeat();
				}
				break;
			case R.id.repeater:
				mPointA = -1;
				mPointB = -1;
				showRepeat();
				break;
			case R.id.repeater_mark:
				mDatabase.insertMarkFromDB(String.valueOf(position));
				break;
			case R.id.repeater_mark_setting:
				showMarkList();
				break;
			}
		}
	};

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mSeeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mSeeking = false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				int position = (int) ((long) progress * mPlayer.getDuration() / seekBar.getMax());
				mPlayer.seekTo(position);
				showProgress(position);
			}
		}
	};

	/** B can be set once A is; the repeat can be cancelled once A is set. */
	private void showRepeat() {
		mBButton.setEnabled(mPointA >= 0);
		mCancelButton.setEnabled(mPointA >= 0);
		mAButton.setSelected(mPointA >= 0);
		mBButton.setSelected(mPointB >= 0);
	}

	private void showProgress(int position) {
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			mSeekBar.setProgress((int) ((long) mSeekBar.getMax() * position / duration));
		}
		mTimeView.setText(formatTime(position) + " / " + formatTime(duration));
	}

	private static String formatTime(int msec) {
		int seconds = msec / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The marks, earliest first: a tap plays from a mark, checked marks can be deleted.
	 */
	private void showMarkList() {
		final List<String> marks = new ArrayList<String>(mDatabase.getMarkListFromDB());
		Collections.sort(marks, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Integer.valueOf(a).compareTo(Integer.valueOf(b));
			}
		});
		final boolean[] checked = new boolean[marks.size()];
		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.repeater_mark_list, null);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return marks.size();
			}

			@Override
			public Object getItem(int position) {
				return marks.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = LayoutInflater.from(getContext()).inflate(
						R.layout.repeater_mark_list_item, parent, false);
				((TextView) row.findViewById(R.id.time)).setText(formatTime(Integer
						.parseInt(marks.get(position))));
				CheckBox box = (CheckBox) row.findViewById(R.id.checkBox);
				box.setChecked(checked[position]);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean isChecked) {
						checked[position] = isChecked;
					}
				});
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				int msec = Integer.parseInt(marks.get(position));
				mPlayer.seekTo(msec);
				showProgress(msec);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < checked.length; i++) {
					if (checked[i]) {
						mDatabase.deleteMarkFromDB(marks.get(i));
					}
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
