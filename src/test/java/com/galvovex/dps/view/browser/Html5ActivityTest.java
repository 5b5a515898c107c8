/*
 * Opens the browser from the reader's button bar and checks the WebView it shows.
 * ReaderBook.reader(0) gives a reader, and its bar's browser item starts Html5Activity.
 * ReaderBook.started returns that intent, which is then used to build the activity. The WebView
 * first loads the intent's "url" extra, then an address typed without a scheme.
 */
package com.galvovex.dps.view.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.core.ReaderBook;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.plugins.PluginBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The control panel's browser, opened from the reader's button bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Html5ActivityTest {

	@Test
	public void theBrowserOpensItsHomePageAndATypedAddress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReaderActivity reader = ReaderBook.reader(0);
		// Calls the bar's item handler with the browser cell's drawable, as a tap on that cell
		// would.
		reader.mGeneralButtonBar.getmGridview().onItemImageClickListenter(R.drawable.generalbtn_browser_a);
		Intent intent = ReaderBook.started(Html5Activity.class);
		LicensedClient.inFront(app, Html5Activity.class);
		Html5Activity browser = Robolectric.buildActivity(Html5Activity.class, intent).setup().get();
		WebView web = PluginBook.find(browser.findViewById(R.id.html5layout_webview), WebView.class);
		// The home page is the URL carried in the starting intent.
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

		((EditText) browser.findViewById(R.id.html5layout_addresseditview)).setText("127.0.0.1:9/library");
		browser.findViewById(R.id.html5layout_gobtn).performClick();
		assertEquals("http://127.0.0.1:9/library", shadowOf(web).getLastLoadedUrl());
	}
}
