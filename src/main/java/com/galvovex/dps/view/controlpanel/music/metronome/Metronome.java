package com.galvovex.dps.view.controlpanel.music.metronome;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.NumericWheelAdapter;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.OnWheelChangedListener;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.WheelView;

/**
 * 节拍器. Ticks at the chosen tempo (beats a minute) with the first beat of each measure accented;
 * on every beat a light flashes and the pendulum swings to the other side. The switch starts and
 * stops it, the settings button shows or hides the measure and tempo fields, the wheel picks the
 * tempo.
 */
public class Metronome extends Activity {

	private static final int MIN_TEMPO = 40;
	private static final int MAX_TEMPO = 208;
	private static final int MAX_BEATS = 16;

	SoundPool mSoundPool;
	private int mAccentSound;
	private int mClickSound;

	private int mTempo = 100;
	private int mBeats = 4;
	private boolean mRunning = false;
	private int mBeatCount;
	private long mNextBeatTime;
	private Handler mHandler = new Handler();

	private EditText mBeatText;
	private EditText mRateText;
	private WheelView mWheel;
	private ImageView mSwitchButton;
	private ImageView mLight;
	private ImageView mPendulum;
	private View mSettingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.metronome_b);
		} else {
			setContentView(R.layout.metronome_s);
		}
		mBeatText = (EditText) findViewById(R.id.swing_beat_editText);
		mRateText = (EditText) findViewById(R.id.swing_rate_editText);
		mWheel = (WheelView) findViewById(R.id.swing_wheelview);
		mSwitchButton = (ImageView) findViewById(R.id.swing_swithbut_imageView);
		mLight = (ImageView) findViewById(R.id.metronome_light_off_imageView);
		mPendulum = (ImageView) findViewById(R.id.swing_slider_imageView);
		mSettingLayout = findViewById(R.id.frameLayout1);

		mBeatText.setText(String.valueOf(mBeats));
		mRateText.setText(String.valueOf(mTempo));
		mWheel.setAdapter(new NumericWheelAdapter(MIN_TEMPO, MAX_TEMPO));
		mWheel.setCurrentItem(mTempo - MIN_TEMPO);
		mWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// a running metronome takes the new tempo from its next beat on
				mTempo = MIN_TEMPO + newValue;
				mRateText.setText(String.valueOf(mTempo));
			}
		});

		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mAccentSound = mSoundPool.load(this, R.raw.accent, 1);
		mClickSound = mSoundPool.load(this, R.raw.click, 1);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.swing_swithbut_bg:
				case R.id.swing_swithbut_imageView:
					if (mRunning) {
						stop();
					} else {
						start();
					}
					break;
				case R.id.swing_setting_imageView:
					mSettingLayout.setVisibility(mSettingLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					break;
				case R.id.swing_exit_btn:
					finish();
					break;
				}
			}
		};
		findViewById(R.id.swing_swithbut_bg).setOnClickListener(clickListener);
		mSwitchButton.setOnClickListener(clickListener);
		findViewById(R.id.swing_setting_imageView).setOnClickListener(clickListener);
		findViewById(R.id.swing_exit_btn).setOnClickListener(clickListener);
	}

	/**
	 * Reads the measure and tempo typed in (a value that is no number keeps the old one) and
	 * starts beating at once.
	 */
	private void start() {
		mBeats = Math.max(1, Math.min(readNumber(mBeatText, mBeats), MAX_BEATS));
		mTempo = Math.max(MIN_TEMPO, Math.min(readNumber(mRateText, mTempo), MAX_TEMPO));
		mBeatText.setText(String.valueOf(mBeats));
		mWheel.setCurrentItem(mTempo - MIN_TEMPO);
		mRateText.setText(String.valueOf(mTempo));
		mRunning = true;
		mBeatCount = 0;
		mNextBeatTime = SystemClock.uptimeMillis();
		moveSwitch(Gravity.RIGHT);
		mHandler.post(mBeat);
	}

	private void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mBeat);
		mHandler.removeCallbacks(mLightOff);
		mLight.setImageResource(R.drawable.metronome_light_off);
		mPendulum.setRotation(0);
		moveSwitch(Gravity.LEFT);
	}

	private static int readNumber(EditText text, int oldValue) {
		try {
			return Integer.parseInt(text.getText().toString().trim());
		} catch (NumberFormatException e) {
			return oldValue;
		}
	}

	private void moveSwitch(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSwitchButton.getLayoutParams();
		params.gravity = gravity | Gravity.CENTER_VERTICAL;
		mSwitchButton.setLayoutParams(params);
	}

	/** One beat: the sound, the light, the pendulum to the other side; then the next beat is timed. */
	private Runnable mBeat = new Runnable() {
		@Override
		public void run() {
			long interval = 60000L / mTempo;
			boolean accent = mBeatCount % mBeats == 0;
			mSoundPool.play(accent ? mAccentSound : mClickSound, 1f, 1f, 1, 0, 1f);
			mLight.setImageResource(R.drawable.metronome_light_on);
			mHandler.postDelayed(mLightOff, interval / 4);
			mPendulum.setPivotX(mPendulum.getWidth() / 2f);
			mPendulum.setPivotY(mPendulum.getHeight());
			mPendulum.setRotation(mBeatCount % 2 == 0 ? 30 : -30);
			mBeatCount++;
			// timed from the previous beat, not from now, so that delays do not add up
			mNextBeatTime += interval;
			mHandler.postAtTime(this, mNextBeatTime);
		}
	};

	private Runnable mLightOff = new Runnable() {
		@Override
		public void run() {
			mLight.setImageResource(R.drawable.metronome_light_off);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (mRunning) {
			stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundPool.release();
	}
}
