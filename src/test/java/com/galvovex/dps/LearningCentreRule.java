package com.galvovex.dps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.db.entity.Discipline;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import learningcentre.LearningCentreServer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The learning-centre stand-in (learning centre, cloud platform and cloud storage) on loopback,
 * over a copy of the sample data, for the length of one test.
 */
public class LearningCentreRule extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();
	private LearningCentreServer server;
	private File data;

	@Override
	protected void before() throws Throwable {
		folder.create();
		data = folder.newFolder("data");
		FileUtils.copyDirectory(new File("stubs/learning-centre/data"), data);
		server = LearningCentreServer.start(new InetSocketAddress("127.0.0.1", 0), data);
	}

	@Override
	protected void after() {
		server.stop();
		folder.delete();
	}

	/** Replaces {@code from} by {@code to} in the data file and starts the stand-in again over it, on a new port. */
	public void restartWith(String from, String to) throws IOException {
		server.stop();
		File file = new File(data, "learning-centre.json");
		String text = FileUtils.readFileToString(file, "UTF-8");
		if (!text.contains(from)) {
			throw new AssertionError("no " + from + " in the data");
		}
		FileUtils.writeStringToFile(file, text.replace(from, to), "UTF-8");
		server = LearningCentreServer.start(new InetSocketAddress("127.0.0.1", 0), data);
	}

	/** "127.0.0.1:PORT" */
	public String hostPort() {
		return "127.0.0.1:" + server.getPort();
	}

	/** The stand-in's data folder (its data file and the files it stores). */
	public File data() {
		return data;
	}

	/** The stand-in's data file as it stands now. */
	public String dataFile() throws IOException {
		return FileUtils.readFileToString(new File(data, "learning-centre.json"), "UTF-8");
	}

	/**
	 * What a login of {@code userId} to the sample's school and its first data load leave beyond
	 * {@link LicensedClient#logIn}: the user's class of the sample (11) and the sample's
	 * disciplines.
	 */
	public static void sampleClass(Context context, String userId) {
		Cohort cohort = new Cohort("11", "1", "七年级");
		cohort.setUserId(userId);
		cohort.setBeginyear("2024");
		new CohortSQLiteData(context).insertGrade(cohort);
		DisciplineSQLiteData disciplines = new DisciplineSQLiteData(context);
		disciplines.insertDiscipline(new Discipline("1", "语文", "1719792000"));
		disciplines.insertDiscipline(new Discipline("2", "数学", "1719792000"));
	}

	/**
	 * The page a web view shows for {@code url}, as a browser gets it: the address made ASCII, the
	 * redirect followed with the session cookie.
	 */
	public static String page(String url) throws Exception {
		HttpURLConnection first = (HttpURLConnection) new URL(ascii(url)).openConnection();
		first.setInstanceFollowRedirects(false);
		String location = first.getHeaderField("Location");
		String cookie = first.getHeaderField("Set-Cookie");
		first.disconnect();
		if (location == null) {
			throw new AssertionError(url + ": " + first.getResponseCode());
		}
		HttpURLConnection page = (HttpURLConnection) new URL(location).openConnection();
		page.setRequestProperty("Cookie", cookie.split(";")[0]);
		return IOUtils.toString(page.getInputStream(), "UTF-8");
	}

	private static String ascii(String url) throws Exception {
		URL u = new URL(url);
		return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null).toASCIIString();
	}

	/** Runs the main looper while the app's threads work, until {@code done} holds (at most 30 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
