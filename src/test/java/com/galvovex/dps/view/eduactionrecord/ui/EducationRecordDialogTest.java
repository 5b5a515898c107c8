/*
 * Opens the record dialog for page 2 over a plain activity whose preferences name the current user
 * and book, then works its edit mode. Records are saved directly through EducationRecordManager.
 * Rows are read from the dialog's adapter, and its buttons are clicked through the latest shown
 * dialog. Deletion completes asynchronously, so the test pumps the main looper until the adapter
 * empties before checking the delete log.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The record dialog of a page: its rows, and select all and delete in edit mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EducationRecordDialogTest {

	private EducationRecord save(Activity activity, int type, String name, int page) throws InterruptedException {
		// Spaces creation times so the newest-first row order is fixed.
		Thread.sleep(3);
		EducationRecord record = EducationRecordManager.getRecordInstance(type);
		record.setUserId("u1");
		record.setBookId("b1");
		record.setName(name);
		record.setPageNum(page);
		assertTrue(EducationRecordManager.save(activity, record));
		return record;
	}

	@Test
	public void selectedRecordsOfThePageAreDeletedAndLogged() throws Exception {
		// A fresh database helper and an empty record folder for this test.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.EDUCATIONRECORD_PATH);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The user and book are stored before the dialog is built.
		activity.getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("user_id", "u1")
				.putString("bookID", "b1").commit();
		save(activity, 3, "批注", 2);
		save(activity, 2, "截屏", 2);
		save(activity, 3, "第三页批注", 3);

		EducationRecordDialog dialog = new EducationRecordDialog(activity);
		dialog.show(2);
		EducationRecordAdapter adapter = dialog.getRecordAdapter();
		// Page 2 holds two of the three records; the page 3 one is not listed.
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, new FrameLayout(activity));
		// The capture, saved after the page 2 annotation, comes first.
		assertEquals("截屏", ((TextView) row.findViewById(R.id.educationrecord_name)).getText().toString());
		// Selection buttons stay hidden until edit mode is on.
		assertEquals(View.GONE, row.findViewById(R.id.educationrecord_selectbtn).getVisibility());

		Dialog shown = ShadowDialog.getLatestDialog();
		shown.findViewById(R.id.educationrecord_edit).performClick();
		row = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals(View.VISIBLE, row.findViewById(R.id.educationrecord_selectbtn).getVisibility());
		shown.findViewById(R.id.educationrecord_selectall).performClick();
		// Delete opens a confirmation prompt, whose positive button is pressed next.
		shown.findViewById(R.id.educationrecord_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls up to 500 times, sleeping 10 ms and running queued main-thread work each time, so
		// the adapter update posted after deletion can land.
		for (int i = 0; i < 500 && adapter.getCount() > 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, adapter.getCount());
		// One delete-log entry is written per removed record.
		assertEquals(2, new JSONArray(FileHandlerUtil.readFile(EducationRecordUtil.getFileDeleteManager("u1", "b1")))
				.length());
		shown.findViewById(R.id.educationrecord_allBookrecord).performClick();
		// Switching to the whole book shows the page 3 record, which was never selected.
		assertEquals(1, adapter.getCount());
	}
}
