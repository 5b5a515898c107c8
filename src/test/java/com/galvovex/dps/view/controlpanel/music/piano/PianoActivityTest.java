/*
 * Touches the piano keyboard view at computed points and checks, through the SoundPool shadow,
 * which note sample each touch played.
 */
package com.galvovex.dps.view.controlpanel.music.piano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.founderclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PianoActivityTest {
	/** The lowest white key plays white1, the black key right of it black52 (A#0), the next white key white2. */
	@Test
	public void keysPlayTheirNotes() {
		PianoActivity piano = Robolectric.buildActivity(PianoActivity.class).setup().get();
		ViewGroup scroll = (ViewGroup) ((ViewGroup) piano.findViewById(R.id.layout_piano_content)).getChildAt(0);
		View keyboard = scroll.getChildAt(0);
		// The keyboard's width is split among 52 white keys, the count on an 88-key piano, giving
		// one white key's width.
		float white = keyboard.getWidth() / 52f;
		ShadowSoundPool sounds = shadowOf(piano.mSoundPool);

		// Low on the keyboard only white keys can be hit, and at 0.2 of a key width this is the
		// first one.
		touch(keyboard, white * 0.2f, keyboard.getHeight() * 0.9f);
		// On the boundary between the first two white keys and near the top edge, the touch lands
		// on the black key between them.
		touch(keyboard, white, keyboard.getHeight() * 0.1f);
		touch(keyboard, white * 1.5f, keyboard.getHeight() * 0.9f);

		assertEquals(1, sounds.getResourcePlaybacks(R.raw.white1).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.black52).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.white2).size());
	}

	private static void touch(View view, float x, float y) {
		// Each touch is a down and an up 50 ms later at the same point, so a full key press
		// reaches the view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
