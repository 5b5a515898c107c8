/*
 * Drives HttpRequestAPI's timetable and single-course calls against the server behind the test
 * rule, then checks both the parsed objects and what the calls leave in the SQLite tables. Each
 * test starts from a fresh database helper. The course test reuses the material it stored to run a
 * DownloadFileManager resume: it plants a 100-byte partial file and its record by hand, so the
 * manager has an unfinished download of that file to continue. Results arrive on the download
 * thread, so a latch and a one-slot array carry them back to the test thread.
 */
package com.galvovex.dps.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.business.MaterialSQLiteData;
import com.galvovex.dps.db.business.TimetableSQLiteData;
import com.galvovex.dps.db.entity.Course;
import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.db.entity.TimetableItem;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** The timetable and course calls through HttpRequestAPI and AppJsonParse, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestAPITest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	private Context context;
	private String serverIP;
	private HttpRequestAPI api = new HttpRequestAPI();

	@Before
	public void setUp() {
		// The open helper is static, so nulling it keeps a helper built under an earlier test's
		// application from carrying over into this one.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		context = RuntimeEnvironment.getApplication();
		serverIP = "http://" + lc.hostPort();
	}

	/**
	 * Asks for user 2001's timetable around the given instant: the request parameter carries it in
	 * seconds (when / 1000), while getTimetableMessage itself is passed the milliseconds.
	 */
	private ArrayList<TimetableItem> timetable(long when) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", "2001");
		params.put("search_date", String.valueOf(when / 1000));
		return api.getTimetableMessage(context, when, serverIP + "/api?method=getTimeTable", params);
	}

	@Test
	public void timetableGivesTheStudentsLessonsInTheWeekAsked() {
		Calendar wednesday = Calendar.getInstance();
		wednesday.set(2025, Calendar.MARCH, 12, 10, 0, 0);
		Calendar monday = Calendar.getInstance();
		monday.set(2025, Calendar.MARCH, 10, 0, 0, 0);
		// Calendar.set leaves the current milliseconds in place, and the division by 1000 drops
		// them, so weekStart is the Monday's midnight as a whole number of seconds.
		long weekStart = monday.getTimeInMillis() / 1000;

		ArrayList<TimetableItem> week = timetable(wednesday.getTimeInMillis());
		assertEquals(5, week.size());
		for (TimetableItem lesson : week) {
			long time = Long.parseLong(lesson.getDatetime());
			// 7 * 24 * 3600 = 604800 seconds, so each lesson's datetime, a seconds value, must
			// fall between the Monday's midnight and just before the next Monday's.
			assertTrue(time >= weekStart && time < weekStart + 7 * 24 * 3600);
			assertEquals("11", lesson.getCohortid());
		}
		assertEquals("501", week.get(0).getCourseid());
		// The second lesson's course id comes back as the four-letter text "null", not as a Java
		// null.
		assertEquals("null", week.get(1).getCourseid());

		Calendar nextWeek = (Calendar) wednesday.clone();
		nextWeek.add(Calendar.DAY_OF_MONTH, 7);
		// The next week's fetch also returns five, and afterwards the local table answers five for
		// each week, so the second fetch adds rows beside the first week's instead of replacing
		// them.
		assertEquals(5, timetable(nextWeek.getTimeInMillis()).size());
		TimetableSQLiteData stored = new TimetableSQLiteData(context);
		assertEquals(5, stored.getTimetablesFromDB(wednesday.getTimeInMillis()).size());
		assertEquals(5, stored.getTimetablesFromDB(nextWeek.getTimeInMillis()).size());
		stored.close();
	}

	@Test
	public void courseStoresItsMaterialsAndABrokenMaterialDownloadResumes() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("course_id", "501");
		Course course = api.getCourseMessage(context, serverIP + "/api?method=getSingleCourse", params);
		// The material ids come back as one comma-joined string, and fetching the course also
		// stores the materials themselves, which is why material 602 can be read from the local
		// table next.
		assertEquals("601,602", course.getMaterial_ids());
		assertEquals("701", course.getMaterialGroupIds());
		MaterialSQLiteData materials = new MaterialSQLiteData(context);
		Material picture = materials.getMaterial("602");
		materials.close();
		assertEquals("image/png", picture.getMime_type());

		// a download broken after 100 bytes: the part kept is zeros, so only a ranged answer gives them back
		byte[] whole = Files.readAllBytes(new File(lc.data(), "materials/spring.png").toPath());
		File target = new File("/mnt/sdcard/FounderClass/Materials/spring.png");
		// Deleting the target first keeps a complete file from an earlier run from passing the
		// length check below.
		target.delete();
		// Registers 1000 blocks of 1000 bytes for external storage, so a free-space check finds
		// room for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		DownloadFileManager.setContext(context);
		DownloadFileManager.getInstance().initWorkspace();
		// The temp path is derived with the same DownloadUtil call and workspace path the manager
		// uses, so the planted data and config sit where it looks for an interrupted download of
		// this file name.
		String tmpPath = DownloadUtil.getTmpDownloadPath(DownloadFileManager.downloadTempPath, target.getName());
		new File(tmpPath).getParentFile().mkdirs();
		Files.write(new File(tmpPath + DownloadUtil.DOWNLOAD_TMP).toPath(), new byte[100]);
		// The record ties the partial data to this material's URL and gives the whole file's
		// length, stored as a properties file beside the data.
		Properties record = new Properties();
		record.setProperty(DownloadUtil.URL_NAME, picture.getFile_path());
		record.setProperty(DownloadUtil.FILE_SIZE, String.valueOf(whole.length));
		FileOutputStream out = new FileOutputStream(tmpPath + DownloadUtil.DOWNLOAD_CONFIG);
		record.store(out, null);
		out.close();

		// The callbacks run on the download thread; the latch lets the test wait for either finish
		// or error, and the array holds the finished path, staying null when an error ends the
		// download.
		final CountDownLatch done = new CountDownLatch(1);
		final String[] finished = new String[1];
		DownloadFileManager.getInstance().startDownload(picture.getFile_path(), target.getPath(), new DownloadListener() {
			public void beginDownload() {
			}

			public void downloading(int rate) {
			}

			public void error(int errorFlag) {
				done.countDown();
			}

			public void finishDownload(String path) {
				finished[0] = path;
				done.countDown();
			}

			public void pause() {
			}

			public void waiting() {
			}
		});
		// Waits at most 30 seconds; a false return means neither callback came.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertNotNull(finished[0]);
		byte[] got = Files.readAllBytes(target.toPath());
		assertEquals(whole.length, got.length);
		assertArrayEquals(new byte[100], Arrays.copyOf(got, 100));
		// Together with the zero prefix, this shows the file is exactly the kept part plus the
		// source from offset 100, with nothing fetched twice.
		assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), Arrays.copyOfRange(got, 100, got.length));
	}
}
