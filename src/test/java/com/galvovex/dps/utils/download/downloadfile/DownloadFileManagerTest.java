/*
 * Exercises DownloadFileManager's resume after a broken transfer, its failure on a missing URL and
 * the clearing of its running queue, against a loopback server whose /book.dpub answer is cut off
 * on purpose. The listener pushes pause, error and finish events into a blocking queue that next()
 * drains with a timeout, so tests read callbacks in the order the download thread sent them. The
 * server records each request's Range header in ranges, showing whether the second start asked for
 * the bytes after the break. The manager is a singleton with static queues; tearDown stops the
 * server and closes its download task after every test.
 */
package com.galvovex.dps.utils.download.downloadfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Downloads through DownloadFileManager from a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadFileManagerTest {
	/**
	 * SIZE is the whole file and BREAK_AT where the first answer stops, so the resumed request
	 * must start at byte 40000.
	 */
	private static final int SIZE = 100000;
	private static final int BREAK_AT = 40000;

	private HttpServer server;
	private final byte[] content = new byte[SIZE];
	/**
	 * Filled on the server thread and read by the test once the download has finished.
	 */
	private final List<String> ranges = new ArrayList<String>();
	/**
	 * Callbacks arrive on another thread, and next() needs a poll that waits, hence a blocking
	 * queue.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private String base;

	/** Writes down what a download tells it. */
	private final DownloadListener listener = new DownloadListener() {
		@Override
		public void beginDownload() {
		}

		@Override
		public void downloading(int rate) {
		}

		@Override
		public void error(int errorFlag) {
			events.add("error " + errorFlag);
		}

		@Override
		public void finishDownload(String path) {
			events.add("finish " + path);
		}

		@Override
		public void pause() {
			events.add("pause");
		}

		@Override
		public void waiting() {
		}
	};

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < SIZE; i++) {
			// i * 31 as a byte repeats only every 256 bytes, so a resume from a wrong offset,
			// unless it is off by a multiple of 256, fails the comparison; 40000 leaves 64 over
			// 256.
			content[i] = (byte) (i * 31);
		}
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("user_id", "t1").commit();
		DownloadFileManager.setContext(context);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// the first answer breaks off after BREAK_AT bytes; a Range request gets the rest
		server.createContext("/book.dpub", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// String.valueOf turns a missing header into "null", which is how the first
				// request shows in ranges.
				String range = exchange.getRequestHeaders().getFirst("Range");
				ranges.add(String.valueOf(range));
				OutputStream out = exchange.getResponseBody();
				if (range == null) {
					// Declares SIZE bytes but writes only BREAK_AT of them, so the client sees the
					// stream end early.
					exchange.sendResponseHeaders(200, SIZE);
					out.write(content, 0, BREAK_AT);
					out.flush();
					exchange.close(); // short of its length: the connection is dropped
					return;
				}
				// Takes N from a header of the form bytes=N-, the digits between the prefix and
				// the final dash; only an open-ended range parses, since a range with an end value
				// leaves a dash inside the number.
				int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
				// For bytes=40000- this sends Content-Range bytes 40000-99999/100000 with status
				// 206 and the remaining 60000 bytes.
				exchange.sendResponseHeaders(206, SIZE - from);
				out.write(content, from, SIZE - from);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Closing the task keeps a download started by this test from running on into the next.
		DownloadFileManager.getInstance().closeDownloadTask();
	}

	/**
	 * Waits up to 20 seconds and returns "nothing" on timeout, so a missing event fails the
	 * assertEquals with a readable value instead of null.
	 */
	private String next() throws InterruptedException {
		String event = events.poll(20, TimeUnit.SECONDS);
		return event == null ? "nothing" : event;
	}

	@Test
	public void brokenDownloadResumesWhereItStopped() throws Exception {
		String target = Constant.BASEPATH + "/download_dpub/book.dpub";
		new File(target).delete();
		String url = base + "/book.dpub";
		DownloadFileManager.getInstance().startDownload(url, target, listener);
		// The cut-off answer reports pause, then an error carrying the bad-network flag, and the
		// URL stays in pauseQueue for a later start.
		assertEquals("pause", next());
		assertEquals("error " + DownloadFileManager.BAD_NETWORK_FLAG, next());
		assertTrue(DownloadFileManager.pauseQueue.containsKey(url));

		// Starting the same URL and target again makes the second request carry bytes=40000-, as
		// the ranges check shows.
		DownloadFileManager.getInstance().startDownload(url, target, listener);
		String done = next();
		assertEquals("[null, bytes=" + BREAK_AT + "-]", ranges.toString());
		assertEquals("finish " + target, done);
		assertArrayEquals(content, Files.readAllBytes(new File(target).toPath()));
		// A finished download leaves nothing in the running queue.
		assertEquals(0, DownloadFileManager.downloadingQueue.size());
	}

	@Test
	public void missingFileFailsWithTheUnusedUrlFlag() throws Exception {
		// No context is registered for this path, so the server answers 404; the manager reports a
		// pause and then the unused-URL flag.
		String url = base + "/missing.mp4";
		DownloadFileManager.getInstance().startDownload(url,
				Constant.BASEPATH + "/Materials/missing.mp4", listener);
		assertEquals("pause", next());
		assertEquals("error " + DownloadFileManager.UNUSED_URL_FLAG, next());
	}

	@Test
	public void staleEntriesLeaveTheRunningQueue() {
		// Two entries go straight into the running queue with no download behind them, and
		// downloadNext leaves the queue empty rather than keeping them.
		DownloadFileManager.downloadingQueue.put("a", new DownloadResource("a", "/x/a"));
		DownloadFileManager.downloadingQueue.put("b", new DownloadResource("b", "/x/b"));
		DownloadFileManager.getInstance().downloadNext();
		assertEquals(0, DownloadFileManager.downloadingQueue.size());
	}
}
