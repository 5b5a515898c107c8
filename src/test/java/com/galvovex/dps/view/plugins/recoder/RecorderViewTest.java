/*
 * Opens the sample book's recorder on page index 2 and works its control bar by child position.
 * Child 0 records, pauses and resumes, child 1 stops, child 2 shows the file list and child 3
 * opens the accompaniment grid. The first test makes a take and then plays it from the list, with
 * the test writing the take's file itself and registering its duration. It then deletes the take
 * through the long-press dialog. The second test taps two grid cells under native graphics and
 * checks that both instruments are shown as chosen. The progress assertions depend on how much
 * main-looper time each step idles.
 */
package com.galvovex.dps.view.plugins.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sample book's recorder (page 3): a recording made (paused and gone on with) and stopped is
 * listed, a tap plays it, a long press deletes it; the accompaniment's cells take a finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RecorderViewTest {

	@Test
	public void aRecordingMadeAndStoppedIsListedPlayedOnATapAndDeletedOnALongPress() throws Exception {
		ReaderActivity reader = ReaderBook.reader(2);
		RecorderView recorder = PluginBook.find(reader.getReaderLayout(), RecorderView.class);
		// The bar is reached by fixed child indexes, so any change to the recorder's layout order
		// breaks these lookups.
		ViewGroup bar = (ViewGroup) ((ViewGroup) recorder.getChildAt(0)).getChildAt(0);
		ImageButton record = (ImageButton) bar.getChildAt(0);
		ListView list = (ListView) recorder.findViewById(R.id.listview_recorder_file_list);

		record.performClick();
		// getCreatedFromResId tells which drawable resource the button shows: the pause image
		// while recording.
		assertEquals(R.drawable.recorder_recording_pause, shadowOf(record.getDrawable()).getCreatedFromResId());
		// The private recorder is read by reflection so its shadow can report state, output format
		// and output path.
		MediaRecorder mic = ReflectionHelpers.getField(recorder, "mRecorder");
		ShadowMediaRecorder shadowMic = shadowOf(mic);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowMic.getState());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadowMic.getOutputFormat());
		// the file that the device's recorder writes
		File take = new File(shadowMic.getOutputPath());
		assertEquals("record.amr", take.getName());
		// The shadow recorder leaves no file at its output path, so the test writes one and then
		// registers a 2500 ms duration for it, ready for playback.
		Files.write(take.toPath(), new byte[32]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()),
				new ShadowMediaPlayer.MediaInfo(2500, 0));
		SeekBar progress = PluginBook.find(bar, SeekBar.class);
		ReaderBook.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, progress.getProgress());
		// paused, the bar stands still until a further tap
		record.performClick();
		assertEquals(R.drawable.recorder_recording, shadowOf(record.getDrawable()).getCreatedFromResId());
		// While paused, idling three more seconds must leave the bar where it was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, progress.getProgress());
		record.performClick();
		ReaderBook.idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, progress.getProgress());
		bar.getChildAt(1).performClick();
		// Stopping should release the recorder, not only stop it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowMic.getState());

		bar.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// The list holds just the one take made above.
		assertEquals(1, list.getAdapter().getCount());

		// The listener only sees players created after it is set, so it is registered before the
		// row is clicked.
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// The row is built straight from the adapter and passed to performItemClick, which runs
		// the list's item click listener with it.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(take.getPath()), shadowOf(player).getDataSource());
		// the bar reaches the recording's length (3 s) and ends the playing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// END is the state of a released player, reached once the bar has run out the recording's
		// length.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// The long-click listener is called directly; the positive button of the dialog it opens
		// confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReaderBook.idle();
		assertEquals(0, list.getAdapter().getCount());
		// Deleting removes the take's whole folder, not only the file.
		assertFalse(take.getParentFile().exists());
	}

	// the icons load their images in native graphics only
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFingerOnTheSecondCellChoosesTheSecondInstrumentWithTheFirstChosen() throws Exception {
		ReaderActivity reader = ReaderBook.reader(2);
		RecorderView recorder = PluginBook.find(reader.getReaderLayout(), RecorderView.class);
		ViewGroup bar = (ViewGroup) ((ViewGroup) recorder.getChildAt(0)).getChildAt(0);
		// Child 3 opens the accompaniment grid inside the recorder.
		bar.getChildAt(3).performClick();
		GridView grid = PluginBook.find(recorder, GridView.class);
		// Before each tap the looper runs one second, so work posted by the grid or by the
		// previous tap runs first. The tap goes through the reader, so the touch takes the full
		// dispatch path to the cell's centre.
		for (int cell = 0; cell < 2; cell++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View view = grid.getChildAt(cell);
			ReaderBook.tap(reader, view, view.getWidth() / 2f, view.getHeight() / 2f);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int cell = 0; cell < 2; cell++) {
			// A cell keeps its chosen-instrument icon as a tag under this id. A null tag or a
			// hidden icon means the instrument is not chosen, so both cells passing means the
			// second tap kept the first choice.
			View icon = (View) grid.getChildAt(cell).getTag(R.id.accompanment_imageview_object);
			assertTrue("instrument " + cell + " is not chosen", icon != null && icon.isShown());
		}
	}
}
