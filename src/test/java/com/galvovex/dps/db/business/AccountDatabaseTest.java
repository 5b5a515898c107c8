/*
 * Checks how UserSQLiteDatabase and StudentSQLiteDatabase report writes. A user insert without a
 * true name returns false, and insertOrUpdate succeeds once the name is set. A student's isBoy
 * flag reads back true after insertStudent. setUp clears the static DPSSQLiteDatabase helper, so
 * each test opens a database for its own application.
 */
package com.galvovex.dps.db.business;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.db.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Users and a teacher's students as login stores them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountDatabaseTest {
	private Context context;

	@Before
	public void setUp() {
		// The helper is static; clearing it stops a helper built for an earlier test's application
		// from being reused here.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void userInsertReportsAFailedInsert() {
		UserSQLiteDatabase users = new UserSQLiteDatabase(context);
		User nameless = new User();
		nameless.setUserID("u1"); // true_name is NOT NULL
		// The missing true name makes insert return false rather than throw.
		assertFalse(users.insert(nameless));
		nameless.setTrueName("Han Meimei");
		// The same row with the name filled in is then accepted by insertOrUpdate.
		assertTrue(users.insertOrUpdate(nameless));
	}

	@Test
	public void studentSexIsStoredFromIsBoy() {
		StudentSQLiteDatabase students = new StudentSQLiteDatabase(context);
		Student boy = new Student();
		boy.setStudentId("s1");
		boy.setStudentTrueName("Li Lei");
		boy.setStudentQQ("123456");
		boy.setBoy(true);
		assertTrue(students.insertStudent(boy));
		assertTrue(students.getStudentInfoByID("s1").isBoy());
	}
}
