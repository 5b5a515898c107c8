/*
 * Drives a link from the learning centre's message page into the page dialog. The test stores one
 * subject, taps the reader's message tip, and builds the messages activity from the intent the
 * reader started. It then asks that page's web client to handle a link to another host and checks
 * that the link reaches the dialog activity's intent unchanged. Finally it builds the dialog from
 * that intent, checks that its web view loaded the link, and presses the exit button.
 */
package com.galvovex.dps.view.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.message.MessageActivity;
import com.galvovex.dps.view.plugins.PluginBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A web page of the learning centre linking to another site: the link opens in the page dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Html5DialogActivityTest {

	@Test
	public void aLinkToAnotherSiteOpensInTheDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReaderActivity reader = ReaderBook.reader(0);
		// a learning centre of the first version: the login stored its subjects
		new DisciplineSQLiteData(app).insertDiscipline(new Discipline("1", "/admin/information/english", "英语"));
		// The tap on the message tip goes through the reader, so the test takes the started
		// MessageActivity intent from ReaderBook rather than building its own.
		reader.findViewById(R.id.notify_message_tip).performClick();
		Intent intent = ReaderBook.started(MessageActivity.class);
		LicensedClient.inFront(app, MessageActivity.class);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		OnlineHTML5WebView page = PluginBook.find(messages.getWindow().getDecorView(), OnlineHTML5WebView.class);
		String link = "http://127.0.0.1:9/library/lesson1.html";
		// A true return means the page's own web view does not load the link; handling it is left
		// to whatever the client started.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));

		intent = ReaderBook.started(Html5DialogActivity.class);
		// The link travels to the dialog in the URL extra exactly as it was passed to the client.
		assertEquals(link, intent.getStringExtra(Html5DialogActivity.URL));
		LicensedClient.inFront(app, Html5DialogActivity.class);
		Html5DialogActivity dialog = Robolectric.buildActivity(Html5DialogActivity.class, intent).setup().get();
		// The web view is searched for below the dialog's webview container, since the
		// HTML5WebView may sit inside it rather than be it.
		WebView web = PluginBook.find(dialog.findViewById(R.id.html5dialog_webview), HTML5WebView.class);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		dialog.findViewById(R.id.html5dialog_exit_btn).performClick();
		// The exit button ends the dialog activity itself, not just a view inside it.
		assertTrue(dialog.isFinishing());
	}
}
