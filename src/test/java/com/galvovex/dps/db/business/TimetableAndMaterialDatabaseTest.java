/*
 * Checks TimetableSQLiteData's week query and MaterialSQLiteData's lookups by type and by id list,
 * using rows inserted within each test. Each lesson stores its start time as a string of seconds
 * since the epoch. The week query, given a Wednesday in milliseconds, returns the lessons of that
 * Monday-to-Sunday week in time order.
 */
package com.galvovex.dps.db.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.entity.Material;
import com.galvovex.dps.db.entity.TimetableItem;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The timetable's week query and the course materials' type filter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimetableAndMaterialDatabaseTest {
	private Context context;

	@Before
	public void setUp() {
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		context = RuntimeEnvironment.getApplication();
	}

	private static TimetableItem lesson(String id, Calendar when) {
		TimetableItem item = new TimetableItem();
		item.setId(id);
		item.setCourseid("c" + id);
		// The time is stored as seconds: 1,700,000,000,000 ms becomes "1700000000".
		item.setDatetime(String.valueOf(when.getTimeInMillis() / 1000));
		return item;
	}

	@Test
	public void weekQueryGivesTheLessonsFromMondayToSunday() {
		Calendar wednesday = Calendar.getInstance();
		wednesday.set(2024, Calendar.MAY, 15, 10, 0, 0);
		// Each day is cloned from the Wednesday so it shares its time zone and milliseconds, which
		// set leaves unchanged.
		Calendar monday = (Calendar) wednesday.clone();
		monday.set(2024, Calendar.MAY, 13, 8, 0, 0);
		Calendar sunday = (Calendar) wednesday.clone();
		sunday.set(2024, Calendar.MAY, 19, 20, 0, 0);
		Calendar nextMonday = (Calendar) wednesday.clone();
		nextMonday.set(2024, Calendar.MAY, 20, 8, 0, 0);
		TimetableSQLiteData timetable = new TimetableSQLiteData(context);
		assertTrue(timetable.insertOrUpdate(lesson("1", monday)));
		assertTrue(timetable.insertOrUpdate(lesson("2", sunday)));
		assertTrue(timetable.insertOrUpdate(lesson("3", nextMonday)));

		// The Monday-morning and Sunday-evening lessons fall within the week and come back in time
		// order; the lesson on the following Monday is left out.
		List<TimetableItem> week = timetable.getTimetablesFromDB(wednesday.getTimeInMillis());
		assertEquals(2, week.size());
		assertEquals("1", week.get(0).getId());
		assertEquals("2", week.get(1).getId());
	}

	@Test
	public void idsByTypeMatchWholeIdsOnly() {
		MaterialSQLiteData materials = new MaterialSQLiteData(context);
		materials.insert(new Material("1", "a", "image/png", "10", "http://h/a.png"));
		materials.insert(new Material("12", "b", "image/jpeg", "10", "http://h/b.jpg"));
		materials.insert(new Material("13", "c", "video/mp4", "10", "http://h/c.mp4"));

		// Of ids 12 and 13, only 12 is an image. Id 1 is also an image, but it is not matched
		// through the "1" inside "12".
		assertEquals("12", materials.getIDsByType("image", "12,13"));
		// Both ids in the comma list, 1 and 13, come back.
		assertEquals(2, materials.getMoreMaterials("1,13").size());
	}
}
