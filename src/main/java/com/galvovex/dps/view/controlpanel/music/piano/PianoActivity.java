package com.galvovex.dps.view.controlpanel.music.piano;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galvovex.dps.founderclass.R;

/**
 * 钢琴. An 88-key keyboard (A0 to C8) that scrolls sideways; each key plays its note while
 * touched, several at once. The switch button shows one keyboard or two, one above the other.
 * Sounds: raw {@code white1..white52} for the white keys from the left, and {@code blackN} for
 * the black key to the right of white key N-51 (so {@code black52} is A#0).
 */
public class PianoActivity extends Activity {

	private static final int WHITE_KEYS = 52;
	/** White keys a screen width shows. */
	private static final int WHITE_KEYS_ON_SCREEN = 14;
	/** 0-based white key of C4, where a single keyboard opens; the lower of two opens at C2. */
	private static final int MIDDLE_C = 23;

	SoundPool mSoundPool;
	/** White key (0-based) to sound; black keys under WHITE_KEYS + the white key on their left. */
	private SparseIntArray mSounds = new SparseIntArray();
	private LinearLayout mContent;
	private Button mSwitchButton;
	private boolean mIsDouble = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.piano);
		mContent = (LinearLayout) findViewById(R.id.layout_piano_content);
		mSwitchButton = (Button) findViewById(R.id.btn_switch_piano);

		mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < WHITE_KEYS; i++) {
			mSounds.put(i, loadSound("white" + (i + 1)));
			if (hasBlackKey(i)) {
				mSounds.put(WHITE_KEYS + i, loadSound("black" + (i + 52)));
			}
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_close_piano:
					finish();
					break;
				case R.id.btn_switch_piano:
					mIsDouble = !mIsDouble;
					showKeyboards();
					break;
				}
			}
		};
		findViewById(R.id.btn_close_piano).setOnClickListener(clickListener);
		mSwitchButton.setOnClickListener(clickListener);
		showKeyboards();
	}

	private int loadSound(String name) {
		return mSoundPool.load(this, getResources().getIdentifier(name, "raw", getPackageName()), 1);
	}

	/** The white keys A, C, D, F and G (of the A-to-G cycle that starts at A0) have a black key on their right. */
	private static boolean hasBlackKey(int white) {
		int note = white % 7;
		return white < WHITE_KEYS - 1 && note != 1 && note != 4;
	}

	private void showKeyboards() {
		mContent.removeAllViews();
		if (mIsDouble) {
			addKeyboard(MIDDLE_C);
			addKeyboard(MIDDLE_C - 14);
			mSwitchButton.setBackgroundResource(R.drawable.piano_single);
			mSwitchButton.setText("单排");
		} else {
			addKeyboard(MIDDLE_C);
			mSwitchButton.setBackgroundResource(R.drawable.piano_double);
			mSwitchButton.setText("双排");
		}
	}

	private void addKeyboard(final int firstWhiteKey) {
		final HorizontalScrollView scroll = new HorizontalScrollView(this);
		final Keyboard keyboard = new Keyboard(this);
		scroll.addView(keyboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContent.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.scrollTo(firstWhiteKey * keyboard.mWhiteWidth, 0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundPool.release();
	}

	/** The keys, drawn; a touch on a key plays it and shows it pressed until the finger lifts. */
	private class Keyboard extends View {

		int mWhiteWidth;
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/** Pointer id to the key it holds down. */
		private SparseIntArray mPressed = new SparseIntArray();

		Keyboard(Context context) {
			super(context);
			mWhiteWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / WHITE_KEYS_ON_SCREEN);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(mWhiteWidth * WHITE_KEYS, MeasureSpec.getSize(heightMeasureSpec));
		}

		private int blackWidth() {
			return mWhiteWidth * 3 / 5;
		}

		private int blackHeight() {
			return getHeight() * 3 / 5;
		}

		/** @return the key at x, y: a white key 0..51, or WHITE_KEYS + the white key left of a black one */
		private int keyAt(float x, float y) {
			int white = Math.max(0, Math.min((int) (x / mWhiteWidth), WHITE_KEYS - 1));
			if (y < blackHeight()) {
				// a black key straddles the line between white keys w and w+1
				for (int w = white - 1; w <= white; w++) {
					if (w >= 0 && hasBlackKey(w) && Math.abs(x - (w + 1) * mWhiteWidth) < blackWidth() / 2f) {
						return WHITE_KEYS + w;
					}
				}
			}
			return white;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int index = event.getActionIndex();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				int key = keyAt(event.getX(index), event.getY(index));
				mPressed.put(event.getPointerId(index), key);
				mSoundPool.play(mSounds.get(key), 1f, 1f, 1, 0, 1f);
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mPressed.delete(event.getPointerId(index));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPressed.clear();
				invalidate();
				break;
			}
			return true;
		}

		private boolean isPressed(int key) {
			return mPressed.indexOfValue(key) >= 0;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			mPaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < WHITE_KEYS; i++) {
				mPaint.setColor(isPressed(i) ? 0xFFCFE0F5 : 0xFFFFFFFF);
				canvas.drawRect(i * mWhiteWidth, 0, (i + 1) * mWhiteWidth, height, mPaint);
				mPaint.setColor(0xFFC8CDD3);
				canvas.drawLine(i * mWhiteWidth, 0, i * mWhiteWidth, height, mPaint);
			}
			for (int i = 0; i < WHITE_KEYS; i++) {
				if (hasBlackKey(i)) {
					mPaint.setColor(isPressed(WHITE_KEYS + i) ? 0xFFF08A24 : 0xFF202020);
					float center = (i + 1) * mWhiteWidth;
					canvas.drawRect(center - blackWidth() / 2f, 0, center + blackWidth() / 2f, blackHeight(), mPaint);
				}
			}
		}
	}
}
