/*
 * Starts a local LearningCentreServer on a temporary copy of the stub data and imports the sample
 * book pointed at that server. It then opens the quiz on page two, either inline through QuizView
 * or through QuizView15, whose icon starts QuizActivity. Each test replays the web page's side by
 * hand: the exam page finishes loading, the summary URL is followed and finishes loading, and
 * ANSWER is handed to the JsonData bridge. assertUploadedAndQueued then waits for the upload and
 * checks both the server's store and the app's send queue.
 */
package com.galvovex.dps.view.plugins.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.base64.Base64;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.net.InetSocketAddress;

import learningcentre.LearningCentreServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The quiz on the sample book's second page: its exam page, and the answers the page hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class QuizViewTest {

	/**
	 * answer() appends a fragment to this URL before handing it to the client as the next
	 * navigation.
	 */
	private static final String SUMMARY = "file:///android_asset/SupportForQuiz/student/summary.html#";

	/** What exam.html hands to summary.html, and summary.html to JsonData, for one right answer. */
	private static final String ANSWER = "{\"quiz_id\":{\"value\":202},\"quiz_attempt\":{\"value\":"
			+ "{\"userid\":\"teacher1\",\"timefinish\":1700000000000,\"sumgrades\":1,\"maxgrades\":1}},"
			+ "\"question_attempt\":{\"value\":[{\"question\":1,\"answer\":\"0\",\"right\":true}]}}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LearningCentreServer server;

	/**
	 * Runs after every test; the null check covers a test that failed before startServer set the
	 * field.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** What the page does next: the user submits, the summary page loads and calls the bridge. */
	private static void answer(WebView web, Object bridge) throws Exception {
		// Calling the view's own client in this order replays a real page flow: the navigation to
		// the summary page, then its finished load.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, SUMMARY + "answers");
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// Once the summary page has finished, the client is expected to ask it for its record
		// data; only then is the bridge called.
		assertEquals("javascript:$.QuizQuestion.getRecordDataFromSummary()", shadowOf(web).getLastLoadedUrl());
		// The bridge comes back from the shadow as a plain Object, so setJsonData is reached by
		// reflection.
		bridge.getClass().getMethod("setJsonData", String.class).invoke(bridge, ANSWER);
	}

	/** Waits for the upload thread: the cloud store keeps the answers and the app drops its copy. */
	private void assertUploadedAndQueued(File data, String bookId) throws Exception {
		// The stub server keeps each score it receives as a file in this folder under its data
		// root.
		File stored = new File(data, "cloudstore/ITTestScore");
		// Uploading runs on another thread, so the loop polls every 20 ms until
		// UploadQuiz.quizPath is gone or 10 s pass. The assertions run either way, so a stalled
		// upload fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (new File(UploadQuiz.quizPath).exists() && System.currentTimeMillis() < end) {
			PluginBook.sleep(20);
		}
		assertEquals(1, stored.list().length);
		String sent = FileHandlerUtil.readFile(new File(stored, stored.list()[0]).getPath());
		assertTrue(sent, sent.contains("\"quiz_id\":202") && sent.contains("\"userid\":\"teacher1\""));
		// The send queue is found by the user in ANSWER, teacher1, and by the book's folder name;
		// its one record should name the book's quiz1.
		String[] queued = new File(EducationRecordUtil.getFileSendManager("teacher1", bookId)).list();
		assertEquals(1, queued.length);
		String record = FileHandlerUtil.readFile(new File(EducationRecordUtil.getFileSendManager("teacher1",
				bookId), queued[0]).getPath());
		assertTrue(record, record.contains("quiz1"));
	}

	private File startServer() throws Exception {
		File data = folder.newFolder("data");
		// Working on a copy keeps each test's uploads out of the checked-in stub folder and out of
		// the other test's data.
		FileUtils.copyDirectory(new File("stubs/learning-centre/data"), data);
		// Port 0 lets the system pick a free port, which is read back through getPort when the
		// book is imported.
		server = LearningCentreServer.start(new InetSocketAddress("127.0.0.1", 0), data);
		return data;
	}

	@Test
	public void theExamPageGetsTheQuizAndItsAnswersAreUploadedAndQueued() throws Exception {
		File data = startServer();
		File book = PluginBook.importBook("127.0.0.1:" + server.getPort(), null);
		// Index 1 is the second page, which holds the quiz.
		ReaderActivity reader = PluginBook.openReader(book, 1);
		QuizView quiz = PluginBook.find(reader.getReaderLayout(), QuizView.class);
		WebView web = quiz.mWebView;
		assertEquals("file:///android_asset/SupportForQuiz/student/exam.html", shadowOf(web).getLastLoadedUrl());

		// Finishing the exam page's load should make the view call initUserAndQuizData with three
		// arguments: the trimmed data.json in Base64, the book's Quiz folder as a file URL, and
		// '1'.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		String quizData = FileHandlerUtil.readFile(new File(book, "Quiz/quiz1/data.json").getPath()).trim();
		String init = shadowOf(web).getLastLoadedUrl();
		assertTrue(init, init.startsWith("javascript:$.QuizQuestion.initUserAndQuizData('"));
		assertTrue(init, init.contains("'" + Base64.encode(quizData) + "','file://" + book.getPath() + "/Quiz/','1')"));

		answer(web, shadowOf(web).getJavascriptInterface("JsonData"));
		assertUploadedAndQueued(data, book.getName());
	}

	@Test
	public void onOldTabletsTheQuizIconOpensTheQuizFullScreen() throws Exception {
		File data = startServer();
		File book = PluginBook.importBook("127.0.0.1:" + server.getPort(), null);
		ReaderActivity reader = PluginBook.openReader(book, 1);
		// the page's quiz as the reader shows it on Android 4.0.3 and older
		QuizView15 icon = new QuizView15(reader);
		// The quiz is the second plugin on the page.
		icon.initialize((QUIZ) reader.getReaderLayout().getPage().getPlugins().get(1));
		// The icon's first child is the button; clicking it should start QuizActivity instead of
		// showing the quiz inline.
		icon.getChildAt(0).performClick();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());

		LicensedClient.inFront(RuntimeEnvironment.getApplication(), QuizActivity.class);
		QuizActivity screen = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
		WebView web = screen.mWebView;
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// Only the prefix is checked here; the full arguments are checked in the inline test.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:$.QuizQuestion.initUserAndQuizData("));
		answer(web, shadowOf(web).getJavascriptInterface("JsonData"));
		assertUploadedAndQueued(data, book.getName());
	}
}
