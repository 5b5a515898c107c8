/*
 * Runs LearningCenterUtils against a LearningCentreServer that is started on a free local port
 * with a fresh copy of the stub data. Every test therefore begins from the same files, and the
 * server's writes stay in a temporary folder. The tests cover device binding that survives a
 * server restart, a failed device list on a worker thread, user login, the unread-message count,
 * textbook import into the local database, and refused client licences. tearDown stops the server
 * after each test.
 */
package com.galvovex.dps.db.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.TextBook;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

import learningcentre.LearningCentreServer;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The learning-centre calls of the activation, login, home and shelf screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LearningCenterUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;
	private File data;
	private LearningCentreServer server;
	private String serverIP;
	private LearningCenterUtils lc;

	@Before
	public void setUp() throws IOException {
		// The database helper is static, so it is cleared for this test's application before the
		// import test writes textbooks.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		context = RuntimeEnvironment.getApplication();
		// JUnit deletes the TemporaryFolder after each test, so bindings written by one test do
		// not reach another.
		data = folder.newFolder("data");
		FileUtils.copyDirectory(new File("stubs/learning-centre/data"), data);
		startServer();
		lc = new LearningCenterUtils(context);
	}

	private void startServer() throws IOException {
		// Port 0 lets the system pick a free port; the base URL is built from getPort after start,
		// so it is rebuilt on each restart.
		server = LearningCentreServer.start(new InetSocketAddress("127.0.0.1", 0), data);
		serverIP = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void deviceIsBoundToOneTabletAndStaysBoundAfterARestart() throws Exception {
		ArrayList<HashMap<String, String>> servers = lc.getServerList(serverIP + "/api?method=serverList");
		assertEquals("1", servers.get(0).get("serverID"));
		ArrayList<HashMap<String, String>> devices = lc.getDeviceList(serverIP + "/api?method=deviceList", "1");
		assertEquals("101", devices.get(0).get("deviceID"));
		assertEquals("0", devices.get(0).get("isactive"));

		// The first activation of device 101, by tablet-a, succeeds. The second, by tablet-b, is
		// refused because the device is already bound.
		JSONObject bound = LearningCenterUtils.activatePad(serverIP + "/api?method=deviceActive", "1", "101", "tablet-a");
		assertEquals(1, bound.getInt("success"));
		assertEquals("01", bound.getString("data"));
		JSONObject taken = LearningCenterUtils.activatePad(serverIP + "/api?method=deviceActive", "1", "101", "tablet-b");
		assertEquals(0, taken.getInt("success"));

		// Restarting on the same data folder, on a new port, shows that the binding was written to
		// the data files and not only kept in memory.
		server.stop();
		startServer();
		devices = lc.getDeviceList(serverIP + "/api?method=deviceList", "1");
		assertEquals("1", devices.get(0).get("isactive"));
		JSONObject mine = lc.judgeDeviceHasActived(serverIP + "/api?method=isDeviceActive", "tablet-a");
		assertEquals("101", mine.getJSONObject("data").getJSONObject("device").getString("id"));
		assertEquals("1", mine.getJSONObject("data").getJSONObject("databus").getString("id"));
		// A tablet that never bound a device gets success 0.
		assertEquals(0, lc.judgeDeviceHasActived(serverIP + "/api?method=isDeviceActive", "tablet-b").getInt("success"));
	}

	@Test
	public void aDeviceListThatFailsOnAWorkerThreadGivesNullAndStillToasts() throws Exception {
		// With the server stopped the request fails. It runs on its own thread, so the failure
		// path that posts the toast to the main looper runs off the main thread.
		server.stop();
		FutureTask<ArrayList<HashMap<String, String>>> task = new FutureTask<ArrayList<HashMap<String, String>>>(
				() -> lc.getDeviceList(serverIP + "/api?method=deviceList", "1"));
		new Thread(task).start();
		assertNull(task.get());
		// The toast is posted to the main looper, and idling the looper runs it so that
		// ShadowToast can read its text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("互动课堂服务器异常，请您稍后尝试连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userAuthGivesTheUserWithCohortsAndRefusesAWrongPassword() throws Exception {
		JSONObject answer = lc.loginInterface(serverIP + "/api/?method=userAuth", "student", "student123", "tablet-a");
		assertEquals(1, answer.getInt("success"));
		JSONObject user = answer.getJSONObject("data");
		assertEquals("2001", user.getString("id"));
		assertEquals(1, user.getInt("role"));
		assertEquals("11", user.getJSONArray("cohort").getJSONObject(0).getString("id"));

		// The same user with another user's password gets success 0 and an error message.
		JSONObject refused = lc.loginInterface(serverIP + "/api/?method=userAuth", "student", "teacher123", "tablet-a");
		assertEquals(0, refused.getInt("success"));
		assertEquals("密码错误", refused.getString("message"));
	}

	@Test
	public void newMessageCountIsTheUsersUnreadMessages() {
		// In the stub data, user 2001 has one unread message and user 1001 has none.
		assertEquals(Integer.valueOf(1), lc.getNewMessageNum(serverIP + "/api?method=getNewMessage", "2001"));
		assertEquals(Integer.valueOf(0), lc.getNewMessageNum(serverIP + "/api?method=getNewMessage", "1001"));
	}

	@Test
	public void schoolTextbooksAreStoredWithTheirFileAndAuthorisation() {
		// The import writes to the local TextBook and Authorize tables, and the stored file URL is
		// built from the server base passed here.
		lc.getEmaterialsFromLearningCenter(serverIP, "1", "centre", "2001");

		TextBookSQLiteDatabase books = new TextBookSQLiteDatabase(context);
		TextBook book = books.queryByUuid("sample");
		books.close();
		assertEquals("示例课本", book.getTextBookName());
		assertEquals(serverIP + "/books/sample.dpub", book.getFileUrl());
		assertEquals(7, book.getGrade());
		AuthorizeSQLiteDatabase authorizations = new AuthorizeSQLiteDatabase(context);
		// The authorisation's book type for user 2001 is the same 7 as the book's grade in this
		// data.
		assertEquals(7, authorizations.getAuthorizeByUserIDAndUUID("2001", "sample").getBook_type());
		authorizations.close();
	}

	@Test
	public void clientLicenceIsAlwaysRefused() throws Exception {
		JSONObject check = lc.isClientActived(serverIP + "/api?method=isClientActive", "tablet-a");
		assertEquals(0, check.getInt("success"));
		assertFalse(check.getString("message").isEmpty());
		// Activation is refused as well, and its answer carries no data field.
		JSONObject activation = lc.activeClient(serverIP + "/api?method=clientActive", "1", "0", "tablet-a");
		assertEquals(0, activation.getInt("success"));
		assertFalse(activation.has("data"));
	}
}
