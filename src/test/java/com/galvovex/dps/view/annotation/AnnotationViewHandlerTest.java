/*
 * Drives AnnotationViewHandler over a ReaderLayout in a bare activity and checks the records it
 * saves. setUp stores the user and book ids in the "data" preferences, then builds the page at
 * index 2 and the handler over it. drawStroke lays the page out and sends one down, move and up
 * stroke to the handler's paint view. records looks up that user's records on page 3 of book b1 by
 * type. The tests cover a page annotation (type 3), the draft board (type 2) and a recording (type
 * 4).
 */
package com.galvovex.dps.view.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnnotationViewHandlerTest {
	/** The app keeps its database open from test to test: each test is another user. */
	private final String user = UUID.randomUUID().toString();
	private Activity activity;
	private ReaderLayout page;
	private AnnotationViewHandler handler;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// commit() writes at once, so the ids are stored before the page and the handler below are
		// built.
		activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("user_id", user)
				.putString("bookID", "b1").commit();
		page = new ReaderLayout(activity, user, "b1");
		// Records for this page index 2 are looked up as page number 3 in records.
		page.setPageIndex(2);
		activity.setContentView(page);
		handler = new AnnotationViewHandler(activity, page);
	}

	private void drawStroke() {
		// The paint view only gets a size after measure and layout; the stroke from (100,100) to
		// (300,200) lies inside the 800x600 page.
		page.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 800, 600);
		long t = SystemClock.uptimeMillis();
		// mPaintView is reached directly because this class shares the handler's package.
		View board = handler.mPaintView;
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 200, 0));
	}

	private List<EducationRecord> records(int type) {
		EducationRecord key = new EducationRecord();
		key.setUserId(user);
		key.setBookId("b1");
		key.setPageNum(3);
		key.setRecordType(type);
		return EducationRecordManager.getEducationRecordInPage(activity, key);
	}

	@Test
	public void aDrawingOverThePageIsSavedAsTheUsersAnnotationOfThePage() {
		handler.openAnnotation();
		drawStroke();
		handler.mButtons.findViewById(R.id.saveAndQuiteBtn).performClick();

		List<EducationRecord> saved = records(3);
		assertEquals(1, saved.size());
		EducationRecord record = saved.get(0);
		// Each record has its own folder, Constant.EDUCATIONRECORDPATH + user + "/" + record id +
		// "/". That folder holds preview.png, which is the record's file path, along with
		// endorse.png and the strokes in endorse.vg.
		String folder = Constant.EDUCATIONRECORDPATH + user + "/" + record.getId() + "/";
		assertEquals(folder + "preview.png", record.getFilePath());
		assertTrue(new File(folder + "endorse.png").isFile());
		AnnotationView reread = new AnnotationView(activity);
		// Reading endorse.vg into a fresh AnnotationView shows the strokes themselves were kept,
		// not only the images.
		reread.fromJson(FileHandlerUtil.readFile(folder + "endorse.vg"));
		assertTrue(reread.isPainted());
		// Saving an annotation adds no draft record, and saving closes the overlay, so mRoot is
		// null.
		assertTrue(records(2).isEmpty());
		assertNull("the overlay is gone", handler.mRoot);
	}

	@Test
	public void aDrawingOnTheDraftBoardIsSavedAsAScreenCaptureAndAnEmptyOneNotAtAll() {
		handler.openDraft();
		// Saving a draft board with nothing drawn on it adds no record.
		handler.mButtons.findViewById(R.id.saveAndQuiteBtn).performClick();
		assertTrue(records(2).isEmpty());

		handler.openDraft();
		drawStroke();
		handler.mButtons.findViewById(R.id.saveAndQuiteBtn).performClick();
		List<EducationRecord> saved = records(2);
		assertEquals(1, saved.size());
		// The draft record's path names a written capture file.
		assertTrue(new File(saved.get(0).getFilePath()).isFile());
		assertTrue(records(3).isEmpty());
	}

	@Test
	public void aRecordingThatYieldsNoVideoLeavesNoRecord() {
		handler.onVideo(false);
		drawStroke();
		// This click ends the recording. With no video produced, there is no type 4 record and the
		// button is no longer selected.
		handler.mButtons.findViewById(R.id.video_annotation).performClick();
		assertTrue(records(4).isEmpty());
		assertFalse(handler.mButtons.findViewById(R.id.video_annotation).isSelected());
	}
}
