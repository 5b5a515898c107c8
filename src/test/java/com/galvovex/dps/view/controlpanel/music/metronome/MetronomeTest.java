/*
 * Runs the metronome while advancing the main looper's clock by hand, and counts through the
 * SoundPool shadow which sound played on each beat.
 */
package com.galvovex.dps.view.controlpanel.music.metronome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galvovex.dps.founderclass.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetronomeTest {
	/** 120 beats a minute in 3/x: a beat every 500 ms, the first of each three accented; the switch stops it. */
	@Test
	public void beatsAtTempoWithFirstOfMeasureAccented() {
		Metronome metronome = Robolectric.buildActivity(Metronome.class).setup().get();
		((EditText) metronome.findViewById(R.id.swing_beat_editText)).setText("3");
		((EditText) metronome.findViewById(R.id.swing_rate_editText)).setText("120");
		// The shadow of the activity's own pool records every play by resource id.
		ShadowSoundPool sounds = shadowOf(metronome.mSoundPool);

		metronome.findViewById(R.id.swing_swithbut_imageView).performClick();
		// At 120 a minute a beat falls every 60000 / 120 = 500 ms, so 1400 ms holds three beats:
		// one accent and two clicks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400)); // beats at 0, 500, 1000
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.accent).size());
		assertEquals(2, sounds.getResourcePlaybacks(R.raw.click).size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // 1500: a new measure
		assertEquals(2, sounds.getResourcePlaybacks(R.raw.accent).size());

		metronome.findViewById(R.id.swing_swithbut_imageView).performClick();
		// Had it kept running, two more seconds would add four beats; unchanged counts show the
		// switch stopped it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(2, sounds.getResourcePlaybacks(R.raw.accent).size());
		assertEquals(2, sounds.getResourcePlaybacks(R.raw.click).size());
	}
}
