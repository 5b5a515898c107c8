/*
 * Robolectric tests of the course screen, run against LearningCentreRule's server. setUp logs in
 * as 2001 and fetches course 501 through HttpRequestAPI, keeping the returned Course. open() then
 * builds CourseActivity with the extras the timetable would send. Tests that add materials insert
 * them and rewrite the course's material ids before open(), since the screen reads them while it
 * is built. The tests check the outline HTML, the material grid filtered by group and by type, and
 * a download-then-open flow into DisplayActivity.
 */
package com.galvovex.dps.base.home.timetable.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.widget.DisplayActivity;
import com.galvovex.dps.db.business.CourseSQLiteData;
import com.galvovex.dps.db.business.MaterialSQLiteData;
import com.galvovex.dps.db.entity.Course;
import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** A course opened from the timetable: its teaching points, its materials by type, downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CourseActivityTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private Activity course;
	/**
	 * The Course fetched in setUp; tests that add materials change its ids and write it back
	 * before open().
	 */
	private Course stored;

	@Before
	public void setUp() {
		LicensedClient.logIn(context, lc.hostPort(), "2001", 1);
		// what the timetable does for a published lesson before it opens the course
		stored = new HttpRequestAPI().getCourseMessage(context, "http://" + lc.hostPort() + "/api?method=getSingleCourse",
				Collections.singletonMap("course_id", "501"));
	}

	/**
	 * Every test calls this after its database changes, because building the activity runs its
	 * whole start-up.
	 */
	private void open() {
		Intent open = new Intent(context, CourseActivity.class);
		open.putExtra("course_name", "第一课 春");
		open.putExtra("courseId", "501");
		open.putExtra("ematerial_ids", "601,602");
		open.putExtra("teaching_resource_textbook_ids", "sample");
		LicensedClient.inFront(context, CourseActivity.class);
		course = Robolectric.buildActivity(CourseActivity.class, open).setup().get();
	}

	/**
	 * Looked up again on each call, so it always reads the current grid.
	 */
	private GridView materials() {
		return (GridView) course.findViewById(R.id.gridview_material);
	}

	/**
	 * Reads names from the adapter, not from child views, so the list includes items that are not
	 * laid out.
	 */
	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < materials().getAdapter().getCount(); i++) {
			names.add(((Material) materials().getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void outlineShowsTheTeachingGoalsAndPoints() {
		open();
		assertEquals("第一课 春", ((TextView) course.findViewById(R.id.tvCourseName)).getText().toString());
		WebView outline = PluginBook.find(course.findViewById(R.id.flContent), WebView.class);
		// The outline comes in through loadDataWithBaseURL, not a URL load, so the HTML is read
		// from the shadow's last call.
		String html = shadowOf(outline).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("读懂课文，体会作者对春天的描写。"));
		assertTrue(html, html.contains("比喻和拟人的用法。"));
		assertTrue(html, html.contains("体会文章的情感。"));
	}

	@Test
	public void materialsAreListedByTypeAndByGroup() {
		// Material 603 is inserted as not downloaded, and the course's ids grow to three, so the
		// grid must list it beside 601 and 602.
		Material video = new Material(); // had the course a video too
		video.setId("603");
		video.setName("春天的视频");
		video.setMime_type("video/mp4");
		video.setFile_path("http://" + lc.hostPort() + "/materials/spring.mp4");
		video.setDownload(0);
		new MaterialSQLiteData(context).insert(video);
		stored.setMaterial_ids("601,602,603");
		new CourseSQLiteData(context).insertOrUpdate(stored);
		open();
		// Opens the materials panel; at first its left list shows groups, item 1 being 课前预习.
		course.findViewById(R.id.ibMaterial).performClick();
		ListView left = (ListView) course.findViewById(R.id.list_material_group);
		// Sorted before comparing, because these checks do not depend on the grid's order.
		assertEquals("[春天的视频, 春景图, 课文讲解]", sorted(shown()));
		assertEquals("课前预习", left.getAdapter().getItem(1));

		// Switches the left list from groups to types; positions 1, 9, 3 and 2 are 图片, 自定义网页, 视频
		// and 音频, and the empty audio type shows an empty grid.
		course.findViewById(R.id.btn_material_type).performClick();
		left.performItemClick(null, 1, 1); // 图片
		assertEquals("[春景图]", shown().toString());
		left.performItemClick(null, 9, 9); // 自定义网页
		assertEquals("[课文讲解]", shown().toString());
		left.performItemClick(null, 3, 3); // 视频
		assertEquals("[春天的视频]", shown().toString());
		left.performItemClick(null, 2, 2); // 音频
		assertEquals("[]", shown().toString());
	}

	/** A material whose file name has no extension (the host has dots) is listed beside the others. */
	@Test
	public void aMaterialWithoutAnExtensionIsListed() {
		// Material 603's path ends in notes, with no extension, while the host part of the URL has
		// dots.
		Material notes = new Material();
		notes.setId("603");
		notes.setName("课堂笔记");
		notes.setMime_type("text/html");
		notes.setFile_path("http://" + lc.hostPort() + "/materials/notes");
		notes.setDownload(0);
		new MaterialSQLiteData(context).insert(notes);
		stored.setMaterial_ids("601,602,603");
		new CourseSQLiteData(context).insertOrUpdate(stored);
		open();
		course.findViewById(R.id.ibMaterial).performClick();
		// Idling lets the grid lay out its children; this test counts child views, not adapter
		// items, so all three must actually be drawn.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, materials().getChildCount());
	}

	/**
	 * Sorts the given list in place before turning it into text.
	 */
	private static String sorted(List<String> names) {
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void downloadedMaterialsOpenInTheDisplayScreen() throws Exception {
		// Registers StatFs figures for external storage so that code asking about its space sees
		// room for the downloads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		DownloadFileManager.setContext(context);
		open();
		course.findViewById(R.id.ibMaterial).performClick();
		ListView left = (ListView) course.findViewById(R.id.list_material_group);
		course.findViewById(R.id.btn_material_type).performClick();

		left.performItemClick(null, 1, 1); // 图片
		// Material 602 is the picture; it is saved as spring.png under the Materials folder and
		// opens as a picture with its name as the title.
		Intent picture = downloadAndOpen("602");
		assertEquals(DisplayActivity.TYPE_MATERIAL_PICTURE, picture.getIntExtra("type", -1));
		assertEquals("/mnt/sdcard/FounderClass/Materials/spring.png", picture.getStringExtra("filepath"));
		Activity display = Robolectric.buildActivity(DisplayActivity.class, picture).setup().get();
		assertEquals("春景图", ((TextView) display.findViewById(R.id.title)).getText().toString());
		ImageView image = PluginBook.find(display.findViewById(R.id.content), ImageView.class);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		left.performItemClick(null, 9, 9); // 自定义网页
		// Material 601 is the HTML page; DisplayActivity loads the downloaded file as a file URL.
		Intent page = downloadAndOpen("601");
		assertEquals(DisplayActivity.TYPE_MATERIAL_HTML, page.getIntExtra("type", -1));
		display = Robolectric.buildActivity(DisplayActivity.class, page).setup().get();
		WebView web = PluginBook.find(display.findViewById(R.id.content), WebView.class);
		assertEquals("file:///mnt/sdcard/FounderClass/Materials/lesson1.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Taps the one material shown: it downloads; a second tap opens it. */
	private Intent downloadAndOpen(final String id) throws Exception {
		// This local reads the material table; it is not the Course field of the same name.
		final MaterialSQLiteData stored = new MaterialSQLiteData(context);
		// Waits until the type filter leaves a single cell whose name matches the stored name for
		// this id.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return materials().getChildCount() == 1 && stored.getMaterial(id).getName().equals(
						((TextView) materials().getChildAt(0).findViewById(R.id.material_name)).getText().toString());
			}
		});
		// The first tap starts the download.
		materials().performItemClick(materials().getChildAt(0), 0, 0);
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View button = materials().getChildAt(0).findViewById(R.id.download_image);
				// Done when the database marks the material downloaded and the download icon is
				// hidden but still clickable.
				return stored.getMaterial(id).getDownload() == 1 && !button.isShown() && button.isClickable();
			}
		});
		assertTrue(new File(stored.getMaterial(id).getLocal_path()).isFile());
		// With the file on disk, a second tap on the same cell starts DisplayActivity instead of
		// downloading again.
		materials().performItemClick(materials().getChildAt(0), 0, 0);
		Intent open = shadowOf(course).getNextStartedActivity();
		assertEquals(DisplayActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}
}
