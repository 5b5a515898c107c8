/*
 * Writes statistics for two users through the app's own writers, then runs StatisticManager
 * against a loopback server and checks that each user's data was uploaded as a file named after
 * that user and then removed from the card. record() points StatisticDataUtil's static paths at
 * one user's folder before writing, so each write lands under whichever user was set last; userID
 * is set to the user logging out only after both are recorded. The cloud storage address comes
 * from the "data" preferences and the connectivity shadow reports connected Wi-Fi, both set before
 * run() is called on the test thread.
 */
package com.galvovex.dps.utils.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvovex.dps.CrashHandler;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The usage statistics of every user, sent to the cloud storage at logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatisticManagerTest {
	private static final String ROOT = "/mnt/sdcard/FounderClass/Statistic";

	/** Statistics the app's own writers leave for the user, as if logged in. */
	private static void record(String userID, final boolean crash) {
		// The writers use these static paths, so they must point at the user's folder before each
		// writer call.
		StatisticDataUtil.userPath = ROOT + "/" + userID;
		StatisticDataUtil.bookPath = ROOT + "/" + userID + "/book";
		// Writes the client-activity record, which shows up in the upload as updateTimestamp.
		StatisticDataUtil.activeClientInfo(1, 1000L, 5000L, 4000);
		if (crash) {
			// The default handler is saved here and put back after the crash is recorded, so later
			// code runs with it unchanged.
			Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					// the system's handler would end the process
				}
			});
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
			// Calls the handler directly with an exception instead of throwing one, so its report
			// is written into the folder record set above, carrying the message broken shelf.
			CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("broken shelf"));
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
	}

	@Test
	public void eachUsersStatisticsGoUpUnderTheirOwnNameAndAreDeletedWhenTaken() throws Exception {
		// Starts from an empty root, so only the two users recorded here can be uploaded.
		FileHandlerUtil.deleteDirectory(ROOT);
		record("bob", false); // left from an earlier session
		record("amy", true); // who logs out now
		StatisticDataUtil.userID = "amy";

		// A TreeMap keeps the keys sorted, so the key set prints in a fixed order whatever order
		// the uploads arrive in.
		final Map<String, String> uploads = new TreeMap<String, String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cloudstore/ITUserBehavior", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
				// Keys each upload by the filename in its multipart body; (?s) lets .* cross the
				// body's line breaks.
				uploads.put(body.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), body);
				// Answers YES with an explicit three-byte length.
				exchange.sendResponseHeaders(200, 3);
				exchange.getResponseBody().write("YES".getBytes("UTF-8"));
				exchange.close();
			}
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("cloud_storage_ip_address", "127.0.0.1:" + server.getAddress().getPort()).commit();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadowed connectivity service reports an active, connected Wi-Fi network to run().
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The server stops in finally, so a failing run does not leave its port bound.
		try {
			new StatisticManager(context).run();
		} finally {
			server.stop(0);
		}

		// bob's statistics are uploaded too, although only amy is logging out, each under its own
		// user name.
		assertEquals("[amy.log, bob.log]", uploads.keySet().toString());
		String amy = uploads.get("amy.log");
		assertTrue(amy, amy.contains("updateTimestamp")); // the client-activity record
		assertTrue(amy, amy.contains("broken shelf")); // the crash
		assertFalse(amy, amy.contains("\"exception\"")); // not taken for a book's log
		assertTrue(uploads.get("bob.log").contains("updateTimestamp"));
		// Both user folders are gone once their uploads have been taken.
		assertFalse(new File(ROOT + "/amy").exists());
		assertFalse(new File(ROOT + "/bob").exists());
	}
}
