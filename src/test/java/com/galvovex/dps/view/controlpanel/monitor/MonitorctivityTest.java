/*
 * Drives the teacher's monitor screen against a running student side and checks what it shows.
 * Setup opens the student's home screen first and only then switches the shared Classroom to the
 * teacher role, so each test's monitor finds a student already online. Both tests wait on the
 * Classroom until asynchronous state arrives and locate the online student's grid cell by its
 * label. Each then follows the intent that cell starts into a second activity and checks that
 * activity's counter and student list.
 */
package com.galvovex.dps.view.controlpanel.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.Classroom;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.controlpanel.monitor.forscreen.SingleForScreenActivity;
import com.galvovex.dps.view.controlpanel.monitor.screencompare.ScreenCompareActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The teacher's class monitor, fed by the student's tablet through the message server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MonitorctivityTest {
	/**
	 * Owns the student and teacher sides for one test; open() creates it fresh and close()
	 * releases it.
	 */
	private Classroom classroom;
	/**
	 * The monitor under test; item() reads its grid, so each test must set this field before
	 * calling item().
	 */
	private Activity monitor;

	@Before
	public void open() throws Exception {
		classroom = new Classroom();
		// The student side is started before switching to the teacher role, so the monitors opened
		// later have a student to report on.
		classroom.asStudent();
		classroom.open(HomeActivity.class, null);
		classroom.asTeacher();
	}

	@After
	public void close() throws Exception {
		// Runs even when a test fails, so a student side left running does not carry into the next
		// test.
		classroom.close();
	}

	/**
	 * The monitor asks the class for its state: the blacked-out student who is online shows with
	 * that badge lit, the one who is not stays greyed; a long press on the online student opens
	 * her screen alone, and the student list gives her the girl's photo.
	 */
	@Test
	public void stateReportAndOneStudentsScreen() throws Exception {
		// The black-screen command is sent, and confirmed as applied on the student, before the
		// monitor opens, so the state report the monitor asks for already carries the flag.
		classroom.teacher(BroadcastCommand.TEACHER_BLACK_SCREEN, new Intent());
		classroom.await(new Callable<Boolean>() {
			public Boolean call() {
				return Client.isStudentBlackScreen();
			}
		});
		monitor = classroom.open(Monitorctivity.class, null).get();
		// The cell may not exist yet while the grid is still filling, hence the null check before
		// reading its badge.
		classroom.await(new Callable<Boolean>() {
			public Boolean call() {
				View online = item("李同学");
				return online != null && online.findViewById(R.id.img_student_state_blackscreen).isSelected();
			}
		});
		assertTrue(item("李同学").findViewById(R.id.img_student_state_mute).isEnabled());
		assertFalse(item("李同学").findViewById(R.id.img_student_state_locked).isSelected());
		// The offline student's badge is disabled rather than unselected, which is how its greyed
		// look is checked.
		assertFalse(item("张同学").findViewById(R.id.img_student_state_mute).isEnabled());

		GridView grid = (GridView) monitor.findViewById(R.id.gridview_students);
		View online = item("李同学");
		// The listener is called directly with the cell's child index as its position, which
		// equals the adapter position only while the grid shows from its first item.
		grid.getOnItemLongClickListener().onItemLongClick(grid, online, grid.indexOfChild(online), 0);
		// Robolectric records the started intent instead of launching it, so the test opens the
		// activity itself from that intent.
		Intent started = shadowOf(classroom.app).getNextStartedActivity();
		assertEquals(SingleForScreenActivity.class.getName(), started.getComponent().getClassName());
		final Activity single = classroom.open(SingleForScreenActivity.class, started).get();
		classroom.await(new Callable<Boolean>() {
			public Boolean call() {
				// The counter and the rest of the screen arrive asynchronously, so the test waits
				// for the counter text before reading anything else.
				return "1/1".equals(text(single, R.id.txt_screen_tag));
			}
		});
		assertEquals("李同学", text(single, R.id.txt_forscreen_student_name));
		assertGirlsPhoto(single);
	}

	/**
	 * Screen mode asks the class for thumbnails: the student's comes as 212x158; picked and
	 * compared, her full screen shows in the compare view, whose list gives her the girl's photo.
	 */
	@Test
	public void screensAndCompare() throws Exception {
		monitor = classroom.open(Monitorctivity.class, null).get();
		monitor.findViewById(R.id.btn_screen).performClick();
		// The thumbnail file is named after the student's id under the screen folder's temp
		// directory.
		final File thumbnail = new File(Monitorctivity.SCREEN_DIR + "temp/" + Classroom.STUDENT + ".png");
		classroom.await(new Callable<Boolean>() {
			public Boolean call() {
				View online = item("李同学");
				// Both conditions are awaited because the later size check reads the file, not the
				// view.
				return online != null && online.findViewById(R.id.img_student_screen).getVisibility() == View.VISIBLE
						&& thumbnail.length() > 0;
			}
		});
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
		// bitmap, which is all the size check needs.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(thumbnail.getPath(), size);
		assertEquals(212, size.outWidth);
		assertEquals(158, size.outHeight);

		GridView grid = (GridView) monitor.findViewById(R.id.gridview_students);
		View online = item("李同学");
		// A plain click selects the student; the compare button then starts the compare view for
		// that selection.
		grid.performItemClick(online, grid.indexOfChild(online), 0);
		monitor.findViewById(R.id.btn_compare).performClick();
		Intent started = shadowOf(classroom.app).getNextStartedActivity();
		assertEquals(ScreenCompareActivity.class.getName(), started.getComponent().getClassName());
		final Activity compare = classroom.open(ScreenCompareActivity.class, started).get();
		classroom.await(new Callable<Boolean>() {
			public Boolean call() {
				return "1/1".equals(text(compare, R.id.txt_screen_tag));
			}
		});
		ViewGroup pager = (ViewGroup) compare.findViewById(R.id.photo_viewpager);
		// The pager's first page must hold an image, showing the full screen was loaded.
		assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() != null);
		assertGirlsPhoto(compare);
	}

	/**
	 * Builds the first row straight from the adapter, so the check does not depend on the list
	 * being laid out; the gender image is matched by the drawable resource it was created from.
	 */
	private static void assertGirlsPhoto(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview_students);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李同学", ((TextView) row.findViewById(R.id.txt_student_name)).getText().toString());
		ImageView gender = (ImageView) row.findViewById(R.id.gender);
		assertEquals(R.drawable.a_female_small_photo, shadowOf(gender.getDrawable()).getCreatedFromResId());
	}

	/** The monitor's cell of the student named {@code name}, or null. */
	private View item(String name) {
		// Only the grid's current child views are searched, so this returns null until the cells
		// are laid out, and for any student not on screen.
		ViewGroup grid = (ViewGroup) monitor.findViewById(R.id.gridview_students);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// The name sits in one of two views depending on the cell layout: the monitor's is
			// tried first, then the screen mode's. The text is trimmed before comparing.
			TextView label = (TextView) cell.findViewById(R.id.txt_monitor_student_true_name);
			if (label == null) {
				label = (TextView) cell.findViewById(R.id.txt_monitor_screen_user_name);
			}
			if (label != null && name.equals(label.getText().toString().trim())) {
				return cell;
			}
		}
		return null;
	}

	private static String text(Activity screen, int id) {
		// Assumes the id names a TextView in that activity; any other view type throws
		// ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
