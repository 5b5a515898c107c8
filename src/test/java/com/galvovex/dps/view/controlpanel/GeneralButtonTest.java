package com.galvovex.dps.view.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.controlpanel.music.metronome.Metronome;
import com.galvovex.dps.view.controlpanel.music.piano.PianoActivity;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The control panel of a screen after login (a teacher's Home). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GeneralButtonTest {
	private Application app = RuntimeEnvironment.getApplication();
	private Activity home;
	private Panel panel;

	@Before
	public void openHome() throws Exception {
		ServerSocket socket = new ServerSocket(0); // a learning centre that is not running
		LicensedClient.logIn(app, "127.0.0.1:" + socket.getLocalPort(), "t1", 0);
		socket.close();
		LicensedClient.inFront(app, HomeActivity.class);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		panel = new Panel(home);
	}

	/**
	 * Dragged near each of its eight dock points, the move button docks there (0 and 7 on the left
	 * edge, 1-2 top, 3-4 right, 5-6 bottom), and the bar opens along that edge, around the button.
	 */
	@Test
	public void docksAtEachOfItsEightPoints() {
		View content = home.findViewById(android.R.id.content);
		int w = content.getWidth();
		int h = content.getHeight();
		int[][] near = { { 5, h / 2 - 100 }, { w / 2 - 100, 5 }, { w / 2 + 100, 5 }, { w - 60, h / 2 - 100 },
				{ w - 60, h / 2 + 100 }, { w / 2 + 100, h - 60 }, { w / 2 - 100, h - 60 }, { 5, h / 2 + 100 } };
		int[] edge = { 0, 1, 1, 2, 2, 3, 3, 0 };
		for (int point = 0; point < 8; point++) {
			panel.drag(near[point][0] - panel.button.getLeft(), near[point][1] - panel.button.getTop());
			assertEquals(point, panel.button.getPoint());
			assertEquals(edge[point], panel.bar.getDir());

			panel.tap();
			View bar = panel.bar.getChildAt(0);
			assertEquals(View.VISIBLE, panel.bar.getVisibility());
			int centreX = (panel.button.getLeft() + panel.button.getRight()) / 2;
			int centreY = (panel.button.getTop() + panel.button.getBottom()) / 2;
			switch (edge[point]) {
			case 0:
				assertEquals(0, bar.getLeft());
				break;
			case 1:
				assertEquals(0, bar.getTop());
				break;
			case 2:
				assertEquals(w, bar.getRight());
				break;
			default:
				assertEquals(h, bar.getBottom());
				break;
			}
			if (edge[point] % 2 == 0) {
				assertTrue(point + ": " + bar.getTop() + " " + centreY + " " + bar.getBottom(), bar.getTop() < centreY && centreY < bar.getBottom());
			} else {
				assertTrue(point + ": " + bar.getLeft() + " " + centreX + " " + bar.getRight(), bar.getLeft() < centreX && centreX < bar.getRight());
			}
			panel.tap();
			assertEquals(View.GONE, panel.bar.getVisibility());
		}
	}

	/**
	 * A long press on a cell offers the other buttons; the one chosen takes the cell, also when the
	 * screen is built again. The panel's piano and metronome open their screens.
	 */
	@Test
	public void replacedCellsAndTheToolsTheyOpen() {
		panel.tap();
		replace(panel, R.drawable.generalbtn_note_a, R.drawable.generalbtn_piano_a);
		assertNull(panel.cell(R.drawable.generalbtn_note_a));
		Panel again = new Panel(Robolectric.buildActivity(HomeActivity.class).setup().get());
		again.tap();
		assertNotNull(again.cell(R.drawable.generalbtn_piano_a));
		assertNull(again.cell(R.drawable.generalbtn_note_a));

		panel.cell(R.drawable.generalbtn_piano_a).performClick();
		assertEquals(PianoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		panel.cell(R.drawable.generalbtn_metronome_a).performClick();
		assertEquals(Metronome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Long-presses the cell showing {@code old} and picks {@code chosen} in the dialog that offers the buttons. */
	private static void replace(Panel panel, int old, int chosen) {
		panel.cell(old).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup choices = (ViewGroup) dialog.findViewById(R.id.hide_menus_replacebar_gridview);
		Panel.settle();
		for (int i = 0; i < choices.getChildCount(); i++) {
			View choice = choices.getChildAt(i);
			if (shadowOf(choice.getBackground()).getCreatedFromResId() == chosen) {
				choice.performClick();
			}
		}
		assertTrue(!dialog.isShowing());
		assertNotNull(panel.cell(chosen));
	}
}
