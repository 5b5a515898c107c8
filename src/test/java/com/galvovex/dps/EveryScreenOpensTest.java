/*
 * Each test opens the app's screens through Robolectric on the landscape tablet set by @Config. It
 * checks that the views each screen looks up exist and are shown, and follows clicks into the
 * dialogs, popups and activities they lead to. logIn runs before every test: it copies the
 * learning-centre data into a temporary folder, raises the app version in that copy, starts
 * LearningCentreServer on a free loopback port and logs in through LicensedClient; stopServer ends
 * the server afterwards. A click that starts a screen only queues an intent on the application's
 * shadow, so started takes that intent and openStarted builds the screen from it. settle and
 * whileBusy give the main looper and the app's background threads time before anything is checked.
 */
package com.galvovex.dps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvovex.dps.activity.ReceiveBroadcastScreenActivity;
import com.galvovex.dps.base.active.ActiveClientActivity;
import com.galvovex.dps.base.active.ActiveDeviceActivity;
import com.galvovex.dps.base.empower.EmpowerActivity;
import com.galvovex.dps.base.home.HomeActivity;
import com.galvovex.dps.base.home.book.ShelfActivity;
import com.galvovex.dps.base.home.book.view.LocalBookShelfView;
import com.galvovex.dps.base.home.testandhomework.TestAndHomeworkActivity;
import com.galvovex.dps.base.home.timetable.TimetableActivity;
import com.galvovex.dps.base.home.timetable.course.CourseActivity;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.setting.SettingActivity;
import com.galvovex.dps.base.setting.SettingCloudPlatformActivity;
import com.galvovex.dps.base.widget.DisplayActivity;
import com.galvovex.dps.core.LoadingActivity;
import com.galvovex.dps.core.openflow.OpenFlowActivity;
import com.galvovex.dps.core.openflow.view.CoverFlowView;
import com.galvovex.dps.core.openflow.view.MyBookShelfView;
import com.galvovex.dps.core.openflow.view.NavigationView;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.business.StudentSQLiteDatabase;
import com.galvovex.dps.db.entity.Student;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.browser.Html5Activity;
import com.galvovex.dps.view.controlpanel.GeneralButtonMoveBtn;
import com.galvovex.dps.view.controlpanel.monitor.Monitorctivity;
import com.galvovex.dps.view.controlpanel.monitor.forscreen.ForScreenActivity;
import com.galvovex.dps.view.controlpanel.monitor.forscreen.SingleForScreenActivity;
import com.galvovex.dps.view.controlpanel.monitor.screencompare.ScreenCompareActivity;
import com.galvovex.dps.view.controlpanel.music.metronome.Metronome;
import com.galvovex.dps.view.controlpanel.music.piano.PianoActivity;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.glossary.GlossaryActivity;
import com.galvovex.dps.view.html5.Html5DialogActivity;
import com.galvovex.dps.view.html5.JSDialog;
import com.galvovex.dps.view.html5.OnlineHTML5WebView;
import com.galvovex.dps.view.menu.preview.BrowseActivity;
import com.galvovex.dps.view.message.MessageActivity;
import com.galvovex.dps.view.notewidget.NoteWidgetView;
import com.galvovex.dps.view.plugins.quiz.QuizActivity;
import com.galvovex.dps.view.plugins.video.VideoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import learningcentre.LearningCentreServer;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Every screen of the manifest opens on a landscape tablet, with the extras its callers send and
 * the state it needs, and shows the views its code looks up; each dialog and popup opens as the
 * user opens it. The learning-centre stand-in runs on loopback; the client is a licensed teacher
 * after login unless a case says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EveryScreenOpensTest {
	/**
	 * A new folder for each test, deleted afterwards, so the version edit below never reaches
	 * stubs/ or another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private File data;
	private LearningCentreServer server;
	private String serverIP;

	@Before
	public void logIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		data = folder.newFolder("data");
		FileUtils.copyDirectory(new File("stubs/learning-centre/data"), data);
		// a newer build on the cloud platform, for the update dialogs
		File json = new File(data, "learning-centre.json");
		// The replacement must match the JSON text exactly, spacing included. If it does not, the
		// file is written back unchanged and screensBeforeLogin finds no update dialog.
		FileUtils.writeStringToFile(json, FileUtils.readFileToString(json, StandardCharsets.UTF_8).replace(
				"\"app\": {\"version\": 1, \"apk\": \"\"", "\"app\": {\"version\": 2, \"apk\": \"books/sample.png\""),
				StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, and getPort reads it back, so the server
		// address and the login below can only be built after start.
		server = LearningCentreServer.start(new InetSocketAddress("127.0.0.1", 0), data);
		serverIP = "http://127.0.0.1:" + server.getPort();
		// The last two arguments are those this teacher logs in with;
		// studentWatchesTheTeachersScreen calls it again with "2001" and 1.
		LicensedClient.logIn(app, "127.0.0.1:" + server.getPort(), "1001", 0);
		// what a tablet has and Robolectric lacks: a screen brightness setting
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	@After
	public void stopServer() {
		// Runs after every test, failed ones included.
		server.stop();
	}

	/** Starts a screen as the host does (in front of the app's task) and lets it settle. */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Marked in front before the build, since setup() already runs onCreate, onStart and
		// onResume.
		LicensedClient.inFront(app, screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		settle();
		// A screen that finishes itself during setup fails here, named in the message.
		assertFalse(screen.getSimpleName() + " closed itself", activity.isFinishing());
		return activity;
	}

	/** The intent with which the app has just started {@code screen}. */
	private Intent started(Class<? extends Activity> screen) {
		// getNextStartedActivity removes the intent it returns, so each start can be taken only
		// once; null means no start is left untaken.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
		// Compares class names, so a click that starts some other screen fails before that screen
		// is opened.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the app has just started, with the intent it started it with. */
	private <T extends Activity> T openStarted(Class<T> screen) {
		return open(screen, started(screen));
	}

	/** Runs the main looper a while, the app's background threads beside it. */
	private static void settle() {
		// Five rounds of 100 ms of looper time and a 20 ms real sleep: 500 ms of posted and
		// delayed messages run, while background threads get about 100 ms of wall time to post
		// their results.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the test as a failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app's background task behind its progress dialog. */
	private static void whileBusy() {
		// At most 200 settles, which is up to 100 s of looper time and about 20 s of real sleep.
		// It returns as soon as the newest dialog is not a shown ProgressDialog, and that includes
		// the case where no dialog has been shown at all.
		for (int i = 0; i < 200; i++) {
			settle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) {
				return;
			}
		}
		throw new AssertionError("still busy");
	}

	/** Each view is there and shown. */
	private static void shows(View root, int... ids) {
		for (int id : ids) {
			View view = root.findViewById(id);
			String name = root.getResources().getResourceEntryName(id);
			assertNotNull(name + " missing", view);
			// isShown also needs every ancestor to be visible, so a view inside a hidden container
			// fails here even though findViewById found it.
			assertTrue(name + " not shown", view.isShown());
		}
	}

	private static void shows(Activity activity, int... ids) {
		shows(activity.getWindow().getDecorView(), ids);
	}

	/** The dialog on top, shown, with the given views. */
	private static Dialog dialogShows(int... ids) {
		// Only the most recently shown dialog is checked; one shown earlier and still open is not.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("dialog not shown", dialog.isShowing());
		shows(dialog.getWindow().getDecorView(), ids);
		return dialog;
	}

	/** A dialog with this view has been shown (and may be closed again). */
	private static void dialogWasShown(int id) {
		// getShownDialogs keeps dismissed dialogs too, so this works after the dialog has already
		// closed, such as one that lasts only while a task runs.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(id) != null) {
				return;
			}
		}
		throw new AssertionError("no dialog with " + RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(id));
	}

	/** The popup on top, shown, with the given views. */
	private static PopupWindow popupShows(int... ids) {
		// Popups are looked up on the application's shadow, whichever screen opened them.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		assertTrue("popup not shown", popup.isShowing());
		shows(popup.getContentView(), ids);
		return popup;
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		// performClick returns true only when a click listener ran, so a view that is present but
		// has no listener fails here.
		assertTrue(view.performClick());
		settle();
	}

	/** A finger's tap on the view. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up come 50 ms apart at (5, 5) inside the view, well short of a long press, so
		// the view sees a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		settle();
	}

	/**
	 * The control panel over a screen: its move button opens the bar, whose buttons open the
	 * settings and, held, the choice of buttons, where the browser takes the settings' place.
	 */
	private static void controlPanel(Activity activity) {
		// Looked up by type anywhere under the decor view; the first GeneralButtonMoveBtn found is
		// used.
		View move = find(activity.getWindow().getDecorView(), GeneralButtonMoveBtn.class);
		assertNotNull("no control panel", move);
		tap(move);
		shows(activity, R.id.FrameLayout1, R.id.gridView1);
		// Either of the two pictures matches, so the button is found whichever one it shows.
		View settings = panelButton(activity, R.drawable.generalbtn_set, R.drawable.generalbtn_set_a);
		// No settle follows, because dialogShows right after expects the settings dialog to be up
		// at once.
		settings.performClick();
		dialogShows(R.id.img_setting_complete, R.id.cbx_auto_sync, R.id.wheelview_single_bit, R.id.communicatin_group)
				.dismiss();
		// held, a button gives way to another: the browser
		settings.performLongClick();
		GridView others = (GridView) dialogShows(R.id.hide_menus_replacebar_gridview)
				.findViewById(R.id.hide_menus_replacebar_gridview);
		for (int i = 0; i < others.getAdapter().getCount(); i++) { // the dialog's grid, as it lays out its cells
			View other = others.getAdapter().getView(i, null, others);
			// The browser's cell is recognised by the resource its background was made from. After
			// this click the panel shows the browser button, which homeAndWhatItOpens then finds
			// with panelButton.
			if (shadowOf(other.getBackground()).getCreatedFromResId() == R.drawable.generalbtn_browser_a) {
				other.performClick();
			}
		}
		settle();
	}

	/** The control panel's button that shows one of these pictures. */
	private static View panelButton(Activity activity, int... arts) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		// Only the grid's laid-out children are searched, so the panel must have been opened and
		// laid out first; an adapter item with no child view yet is not found.
		for (int i = 0; i < grid.getChildCount(); i++) {
			int art = shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId();
			for (int wanted : arts) {
				if (art == wanted) {
					return grid.getChildAt(i);
				}
			}
		}
		throw new AssertionError("no such button in the control panel");
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		// Searches depth first, checking the root itself first. The first match in child order
		// wins, and null means none.
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A video the tablet's media player can open (Robolectric's player knows no codec). */
	private static String playable(File video) {
		// Registers a duration of 60000 ms and no preparation delay under the exact path string.
		// That same string must reach the player, so callers pass on the returned path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		return video.getPath();
	}

	/** The sample book zipped into a .dpub, as a file the tablet has. */
	private static File sampleDpub() throws Exception {
		// Holds the same entries as BookEngineTest's import with none left out; relativize gives
		// slash-separated names such as Pages/2_v.png.
		File dpub = new File(Constant.TEXTBOOK_DPUBPATH, "sample.dpub");
		dpub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dpub));
		File book = new File("stubs/sample-book");
		for (File file : FileUtils.listFiles(book, null, true)) {
			zip.putNextEntry(new ZipEntry(book.toURI().relativize(file.toURI()).getPath()));
			FileUtils.copyFile(file, zip);
			zip.closeEntry();
		}
		zip.close();
		return dpub;
	}

	/** The shelf of a logged-in user, with the sample book imported from the tablet's dpub folder. */
	private ShelfActivity shelfWithTheSampleBook() throws Exception {
		// As in BookEngineTest, external storage reports 1000 blocks, all free, before the import
		// reads the dpub folder.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		sampleDpub();
		ShelfActivity shelf = open(ShelfActivity.class, new Intent(app, ShelfActivity.class));
		shows(shelf, R.id.img_shelf_local, R.id.img_shelf_cloud, R.id.img_back, R.id.img_import_textbook,
				R.id.img_group_textbook, R.id.img_edit_textbook, R.id.viewpager_shelf, R.id.edt_local_search);
		// whileBusy then waits out the import; it also returns at once if no progress dialog is
		// up.
		click(shelf, R.id.img_import_textbook);
		whileBusy();
		return shelf;
	}

	@Test
	public void screensBeforeLogin() throws Exception {
		// the server list a licensed client stored (two classroom servers to switch between)
		FileHelper.writeSDJSONFile("/mnt/sdcard/FounderClass/data/server.info", "{\"serverInfos\":["
				+ "{\"name\":\"一号楼\",\"ip\":\"127.0.0.1:" + server.getPort() + "\"},"
				+ "{\"name\":\"二号楼\",\"ip\":\"127.0.0.2:" + server.getPort() + "\"}]}");

		LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		shows(login, R.id.username, R.id.password, R.id.txt_landclass_name, R.id.loginButton,
				R.id.img_login_setting, R.id.login_version_log);
		// At most 50 settles, about 5 s of real waiting, until a first dialog appears.
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
			settle(); // the update check asks the cloud platform
		}
		// The update dialog comes from the raised version in logIn. Update now replaces it with
		// the progress dialog, whose button is pressed next.
		dialogShows(R.id.update_msg, R.id.update_now, R.id.update_later).findViewById(R.id.update_now).performClick();
		dialogShows(R.id.update_progress, R.id.update_progress_text, R.id.update_btn).findViewById(R.id.update_btn)
				.performClick();
		click(login, R.id.login_version_log);
		dialogShows(R.id.annotation_version, R.id.show_version, R.id.app_version).dismiss();
		// The back key goes straight to onKeyDown, which asks before exiting; cancel keeps the
		// login screen open for the clicks that follow.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialogShows(R.id.exitout_ok_btn, R.id.exitout_cancel_btn).findViewById(R.id.exitout_cancel_btn)
				.performClick();
		click(login, R.id.img_login_setting);

		// The settings button only queued the intent; the screen is built here from it.
		SettingActivity setting = openStarted(SettingActivity.class);
		shows(setting, R.id.edt_input_center_ip, R.id.img_setting_sure_or_complete, R.id.setting_ip_address,
				R.id.setting_switch_ip);
		click(setting, R.id.setting_switch_ip);
		popupShows(R.id.swith_ip_pop_listview);
		click(setting, R.id.setting_ip_address);
		shows(openStarted(SettingCloudPlatformActivity.class), R.id.clode_platform_ip_address,
				R.id.clode_storage_ip_address, R.id.edt_message_send_address, R.id.edt_message_receive_address,
				R.id.setting_ip_address_ok);

		shows(open(ActiveClientActivity.class, new Intent(app, ActiveClientActivity.class)), R.id.img_paid_one_time,
				R.id.img_un_paid_one_time, R.id.back, R.id.next);
		// an activated client whose device is not bound yet: the server list goes along
		Bundle bundle = new Bundle();
		// Fetched from the running server's serverList method and passed as a Serializable extra
		// under the key serverlist.
		bundle.putSerializable("serverlist",
				new LearningCenterUtils(app).getServerList(serverIP + "/api?method=serverList"));
		ActiveDeviceActivity device = open(ActiveDeviceActivity.class, new Intent(app, ActiveDeviceActivity.class)
				.putExtras(bundle));
		shows(device, R.id.img_device_all, R.id.img_device_has_active, R.id.img_device_unactive,
				R.id.list_landclass_server, R.id.gridview_device_list);
	}

	@Test
	public void homeAndWhatItOpens() throws Exception {
		// the first start after this user's login loads the school's books and subjects
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("first_load_data", true).commit();
		// The flag was committed synchronously just above, so HomeActivity can read it as it
		// starts.
		HomeActivity home = open(HomeActivity.class, new Intent(app, HomeActivity.class));
		// Waits out the data load behind its progress dialog before the views are checked.
		whileBusy();
		shows(home, R.id.txt_class_name, R.id.txt_username, R.id.img_user_picture, R.id.img_user_logout,
				R.id.txt_switch_class, R.id.txt_date, R.id.img_myhomework, R.id.img_mytest, R.id.img_mytextbook,
				R.id.img_mytimetable, R.id.img_mylibrary, R.id.img_home_version_log, R.id.img_home_mute,
				R.id.img_home_black_screen, R.id.img_home_monitor, R.id.img_home_forscreen,
				R.id.img_home_screen_broadcast);
		assertTrue(home.mMessageView.isShown()); // the teacher has no unread message: no count on it
		click(home, R.id.img_home_version_log);
		dialogShows(R.id.annotation_version, R.id.show_version, R.id.app_version).dismiss();
		click(home, R.id.txt_switch_class);
		dialogShows(R.id.home_select_class_listview).dismiss();
		click(home, R.id.img_user_picture);
		dialogShows(R.id.mainpage_close_photo_dialog_btn, R.id.mainpage_temp_photo_view, R.id.mainpage_select_pic_btn,
				R.id.mainpage_capture_btn).dismiss();
		click(home, R.id.img_user_logout);
		dialogShows(R.id.home_logout_title, R.id.home_logout_ok_btn, R.id.home_logout_cancel_btn)
				.findViewById(R.id.home_logout_cancel_btn).performClick();
		// After this the browser has taken the settings button's place in the panel, which the
		// next line relies on.
		controlPanel(home);
		panelButton(home, R.drawable.generalbtn_browser, R.drawable.generalbtn_browser_a).performClick();
		shows(openStarted(Html5Activity.class), R.id.html5layout_title_textview, R.id.html5layout_addresseditview,
				R.id.html5_toolbar_backbtn, R.id.html5_toolbar_forwardbtn, R.id.html5layout_webview);

		click(home, R.id.img_mytimetable);
		shows(openStarted(TimetableActivity.class), R.id.tv1, R.id.tv7);
		click(home, R.id.img_mytextbook);
		openStarted(ShelfActivity.class);
		// All three buttons start TestAndHomeworkActivity; tests keeps the screen of the last one,
		// the library.
		int[] kinds = { R.id.img_mytest, R.id.img_myhomework, R.id.img_mylibrary };
		TestAndHomeworkActivity tests = null;
		for (int kind : kinds) {
			click(home, kind);
			tests = openStarted(TestAndHomeworkActivity.class);
			shows(tests, R.id.ibRetrun, R.id.refesh_button, R.id.tvViewName, R.id.test_homework_discipline_list,
					R.id.display_area);
		}
		// the question bank's page asks to draw an answer by hand, through the page's bridge
		find(tests.getWindow().getDecorView(), OnlineHTML5WebView.class).setJsonData(
				"{\"method\":\"handwrite\",\"id\":\"q1\",\"objs\":\"\"}");
		// The settle lets the handwriting request reach the screen. dialogShows() with no ids only
		// checks that the top dialog is shown, and the assertion checks that it is a JSDialog.
		settle();
		assertTrue(dialogShows() instanceof JSDialog);
		// a link that leaves the learning centre's pages opens in the page dialog
		shows(open(Html5DialogActivity.class, new Intent(app, Html5DialogActivity.class)
				.putExtra(Html5DialogActivity.URL, serverIP + "/materials/lesson1.html")), R.id.html5dialog_webview,
				R.id.html5dialog_back_btn, R.id.html5dialog_forward_btn, R.id.html5dialog_exit_btn);
		// The message view is reached through its field and clicked directly.
		home.mMessageView.performClick();
		shows(openStarted(MessageActivity.class), R.id.ibRetrun, R.id.refesh_button, R.id.tvViewName,
				R.id.display_area);
		click(home, R.id.img_home_monitor);
		// Only the intents are checked here; classroomScreens opens both screens with the students
		// they need.
		started(Monitorctivity.class);
		click(home, R.id.img_home_forscreen);
		started(ForScreenActivity.class);
	}

	@Test
	public void timetableCourseAndMaterials() throws Exception {
		TimetableActivity timetable = open(TimetableActivity.class, new Intent(app, TimetableActivity.class));
		// Waits out the timetable's load before the views are checked.
		whileBusy();
		shows(timetable, R.id.lvTimetable, R.id.tvDate, R.id.ibChooseDate, R.id.ibRetrun, R.id.ibRefresh,
				R.id.discipline_spinner, R.id.grade_spinner, R.id.class_spinner);
		click(timetable, R.id.ibChooseDate);
		// With no ids, popupShows only checks that some popup is showing before it is closed.
		popupShows().dismiss();

		// the course as the timetable's course task fetches it, then the course screen it opens
		Map<String, String> course = new HashMap<String, String>();
		course.put("course_id", "501");
		// Fetched from the running server, so the material ids passed below are those it serves
		// for course 501.
		String materials = new HttpRequestAPI().getCourseMessage(app, serverIP + "/api?method=getSingleCourse", course)
				.getMaterial_ids();
		CourseActivity lesson = open(CourseActivity.class, new Intent(app, CourseActivity.class)
				.putExtra("course_name", "第一课 春").putExtra("courseId", "501").putExtra("ematerial_ids", materials)
				.putExtra("teaching_resource_textbook_ids", "sample"));
		shows(lesson, R.id.tvCourseName, R.id.ibRetrun, R.id.ibOutline, R.id.ibResource, R.id.ibMaterial, R.id.ibTest,
				R.id.ibHomework, R.id.flContent);
		click(lesson, R.id.ibResource);
		shows(lesson, R.id.gridview_teaching_resource);
		click(lesson, R.id.ibMaterial);
		shows(lesson, R.id.gridview_material, R.id.btn_material_group, R.id.btn_material_type);
		click(lesson, R.id.ibTest);
		click(lesson, R.id.ibHomework);

		// a course material of each kind, downloaded where the material view keeps it
		File kept = new File(Constant.BASEPATH, "Materials");
		File book = new File("stubs/sample-book");
		// The file names under Materials match the name extras below, and DisplayActivity is given
		// each file's path in that folder.
		FileUtils.copyFile(new File(data, "materials/lesson1.html"), new File(kept, "课文讲解.html"));
		FileUtils.copyFile(new File(data, "materials/spring.png"), new File(kept, "春景图.png"));
		FileUtils.copyFile(new File(book, "Media/video.mp4"), new File(kept, "朗读.mp4"));
		playable(new File(kept, "朗读.mp4"));
		File show = new File(kept, "幻灯片");
		FileUtils.copyFile(new File(book, "Media/picture.png"), new File(show, "ppt0.JPG"));
		FileUtils.copyFile(new File(book, "Media/video.mp4"), new File(show, "ppt.mp4"));
		playable(new File(show, "ppt.mp4"));
		// The slide folder gets one picture, one video, and a plist whose Time_List array holds a
		// single real, 0.
		FileUtils.writeStringToFile(new File(show, "TimeList.plist"), "<plist version=\"1.0\"><dict>"
				+ "<key>Time_List</key><array><real>0</real></array></dict></plist>", StandardCharsets.UTF_8);
		// Pairs of type code and file name. Codes 101 and 102 both show the same recording, and
		// only 101 is checked for the time-mark button.
		String[][] shown = { { "108", "课文讲解.html" }, { "104", "春景图.png" }, { "101", "朗读.mp4" },
				{ "102", "朗读.mp4" }, { "103", "幻灯片" } };
		for (String[] material : shown) {
			DisplayActivity display = open(DisplayActivity.class, new Intent(app, DisplayActivity.class)
					.putExtra("name", material[1]).putExtra("type", Integer.parseInt(material[0]))
					.putExtra("filepath", new File(kept, material[1]).getPath()));
			shows(display, R.id.title, R.id.back_button, R.id.content);
			// The content area must hold exactly one view for each material; the type code in the
			// message names the one that fails.
			assertEquals(material[0], 1, ((ViewGroup) display.findViewById(R.id.content)).getChildCount());
			if (material[0].equals("101")) { // a recording's time marks
				click(display, R.id.repeater_mark_setting);
				dialogShows(R.id.list, R.id.delete, R.id.done).dismiss();
			}
		}
	}

	@Test
	public void shelfAndBook() throws Exception {
		ShelfActivity shelf = shelfWithTheSampleBook();
		LocalBookShelfView books = find(shelf.getWindow().getDecorView(), LocalBookShelfView.class);
		// The shelf fills its grid after the import; up to 50 settles wait for the first book.
		for (int i = 0; i < 50 && books.getChildCount() == 0; i++) {
			settle();
		}
		assertEquals(1, books.getChildCount());
		shows(books.getChildAt(0), R.id.img_textbook_item_cover, R.id.txt_textbook_item_name);
		// A long press opens the book's details, which are closed again without opening the book.
		books.getChildAt(0).performLongClick();
		dialogShows(R.id.bookdetail_coverImg, R.id.bookdetail_name_textView, R.id.bookdetail_openbtn).dismiss();
		click(shelf, R.id.img_group_textbook);
		popupShows(R.id.my_books_groups, R.id.add_my_group, R.id.edit_my_group).dismiss();
		// Edit mode brings up move and delete, and complete ends it before the cloud tab is
		// opened.
		click(shelf, R.id.img_edit_textbook);
		click(shelf, R.id.img_move_textbook);
		popupShows().dismiss();
		click(shelf, R.id.img_delete_textbook);
		dialogShows().dismiss();
		click(shelf, R.id.img_complete_textbook);
		click(shelf, R.id.img_shelf_cloud);
		shows(shelf, R.id.img_empower_textbook, R.id.img_reflash, R.id.txt_toolbar_title);
		click(shelf, R.id.img_empower_textbook);
		EmpowerActivity empower = openStarted(EmpowerActivity.class);
		shows(empower, R.id.empower_adduser_btn, R.id.empower_back_btn, R.id.empower_allbooks, R.id.empower_notinpad,
				R.id.empower_left_listView, R.id.empower_gridView, R.id.empower_refresh_btn);
		click(empower, R.id.empower_adduser_btn);
		dialogShows(R.id.empower_login_btn, R.id.empower_login_username_edit, R.id.empower_login_userpassword_edit,
				R.id.empower_login_exit).dismiss();

		// Back on the local tab, a click on the first item starts the splash.
		click(shelf, R.id.img_shelf_local);
		books.performItemClick(books.getChildAt(0), 0, 0);
		// the splash loads the book and hands on to the cover flow
		Intent loading = started(LoadingActivity.class);
		// Built outside open, which fails on a finishing screen: the splash finishes itself once
		// it has started the cover flow.
		assertTrue(Robolectric.buildActivity(LoadingActivity.class, loading).setup().get().isFinishing());
		OpenFlowActivity flow = openStarted(OpenFlowActivity.class);
		View root = flow.getWindow().getDecorView();
		assertTrue(find(root, NavigationView.class).isShown());
		assertTrue(find(root, MyBookShelfView.class).isShown());
		CoverFlowView covers = find(root, CoverFlowView.class);
		assertTrue(covers.isShown());
		// Position 1 of the cover flow opens the reader.
		covers.performItemClick(covers.getSelectedView(), 1, 1);

		ReaderActivity reader = openStarted(ReaderActivity.class);
		assertTrue(reader.getReaderPageView().isShown());
		// The page menu is shown through its field, so its buttons are visible for the checks.
		reader.mPageMenu.show();
		shows(reader, R.id.return_page, R.id.slidbar, R.id.browseview, R.id.education_record, R.id.mark, R.id.search,
				R.id.question, R.id.btn_glossary, R.id.prepage, R.id.nextpage, R.id.btn_note, R.id.btn_annotation);
		click(reader, R.id.slidbar);
		dialogShows().dismiss();
		click(reader, R.id.question);
		dialogShows().dismiss();
		// a screen capture of this page kept among the records, with its picture
		EducationRecord capture = EducationRecordManager.getRecordInstance(2);
		capture.setUserId("1001");
		capture.setBookId(reader.getBookID());
		capture.setName("截屏");
		capture.setPageNum(reader.getReaderLayout().getPage().getIndex());
		// Saved for the current user, book and page, so the record list opened below has exactly
		// one row.
		assertTrue(EducationRecordManager.save(reader, capture));
		// The row's picture is the record's BACKGROUND_IMG file, copied from the sample book's
		// picture.
		FileUtils.copyFile(new File("stubs/sample-book/Media/picture.png"), new File(EducationRecordUtil.getFileName(
				"1001", capture.getId(), EducationRecordUtil.BACKGROUND_IMG)));
		click(reader, R.id.education_record);
		Dialog records = dialogShows(R.id.educationrecord_edit, R.id.educationrecord_sync_btn,
				R.id.educationrecord_listView);
		// Lets the list lay out its rows before they are counted.
		settle();
		ListView rows = (ListView) records.findViewById(R.id.educationrecord_listView);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.educationrecord_item_imageview).performClick();
		dialogShows(R.id.show_img_view, R.id.pic_close_btn).dismiss();
		records.findViewById(R.id.educationrecord_sync_btn).performClick();
		// The sync runs behind a progress dialog. The upload dialog may already be closed when it
		// ends, hence dialogWasShown.
		whileBusy();
		dialogWasShown(R.id.educationrecord_upload_textview);
		records.dismiss();
		click(reader, R.id.screenShotManager);
		shows(reader, R.id.screenshot_exitbtn, R.id.screenshot_listView);
		// The exit button closes the capture list, and the page menu is shown again for the
		// buttons that follow.
		reader.findViewById(R.id.screenshot_exitbtn).performClick();
		reader.mPageMenu.show();
		click(reader, R.id.mark);
		popupShows(R.id.marklist, R.id.addmark).dismiss();
		click(reader, R.id.search);
		popupShows(R.id.edit_search, R.id.list).dismiss();
		click(reader, R.id.btn_note);
		assertTrue(find(reader.getWindow().getDecorView(), NoteWidgetView.class).isShown());
		controlPanel(reader);
		click(reader, R.id.btn_glossary);
		shows(openStarted(GlossaryActivity.class), R.id.img_glossary_back, R.id.edt_search, R.id.listview_glossary);

		// the quiz page opened full screen (Android 4.0.3 and older), with the bundle of its quiz icon
		File quiz = new File(Constant.DOWNLOADSPATH + "/" + app.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("bookID", ""), "Quiz/quiz1");
		// The bookID in the preferences names the book's folder under DOWNLOADSPATH, and its
		// Quiz/quiz1 must exist after the import.
		assertTrue(quiz.isDirectory());
		Bundle icon = new Bundle();
		icon.putString(QuizActivity.INDEX_LOC, quiz.getPath());
		icon.putInt(QuizActivity.PLUGIN_ID, 202);
		icon.putInt(QuizActivity.PAGE_INDEX, 2);
		shows(open(QuizActivity.class, new Intent(app, QuizActivity.class).putExtras(icon)), R.id.retrun,
				R.id.display_area);
		// the page's video zoomed to full screen, with what its player hands on
		VideoActivity video = open(VideoActivity.class, new Intent(app, VideoActivity.class)
				.putExtra("video_url", playable(new File(quiz, "../../Media/video.mp4").getCanonicalFile()))
				.putExtra("pluginId", 201).putExtra("is_loop", false).putExtra("is_show_controler", true)
				.putExtra("is_playing", false).putExtra("position", 0));
		// The video screen was given the canonical path, with the two .. steps removed, which is
		// the same string that playable registered its media info under.
		shows(video, R.id.play, R.id.zoom, R.id.seek_bar);

		click(reader, R.id.browseview);
		shows(openStarted(BrowseActivity.class), R.id.channelname_browseview, R.id.pageproportion_browseview,
				R.id.exit_browseview, R.id.imageswitcher, R.id.gallery);
	}

	@Test
	public void classroomScreens() throws Exception {
		// the students of the teacher's class, as the teacher's login stores them
		JSONArray pupils = new LearningCenterUtils(app).getStudentsByTeacherID(
				serverIP + "/api?method=getStudentsByTid", "1001").getJSONObject(0).getJSONArray("students");
		// Each student of the first cohort the server returns for teacher 1001 goes into the
		// database and into these two lists, in the same order.
		ArrayList<Student> students = new ArrayList<Student>();
		ArrayList<String> ids = new ArrayList<String>();
		StudentSQLiteDatabase rows = new StudentSQLiteDatabase(app);
		for (int i = 0; i < pupils.length(); i++) {
			Student student = new Student(pupils.getJSONObject(i), LicensedClient.CLASS_ID);
			rows.insertStudent(student);
			students.add(student);
			ids.add(student.getStudentId());
		}
		rows.close();

		Monitorctivity monitor = open(Monitorctivity.class, new Intent(app, Monitorctivity.class));
		shows(monitor, R.id.img_monitor_back, R.id.img_monitor_edit, R.id.spinner, R.id.btn_compare, R.id.btn_screen,
				R.id.btn_icon, R.id.btn_reflash, R.id.btn_had_monitor, R.id.btn_un_monitor, R.id.btn_all_show,
				R.id.gridview_students);
		GridView grid = (GridView) monitor.findViewById(R.id.gridview_students);
		assertEquals(1, grid.getChildCount());
		shows(grid.getChildAt(0), R.id.txt_monitor_student_true_name, R.id.img_monitor_student_icon);
		click(monitor, R.id.img_monitor_edit);
		dialogShows(R.id.monitor_send_to_parent, R.id.monitor_send_to_students).dismiss();
		click(monitor, R.id.btn_compare);
		shows(openStarted(ScreenCompareActivity.class), R.id.btn_screen_compare_back, R.id.layout_screen_content,
				R.id.layout_screen_compare_top);
		// a student under control, held in the monitor: his screen alone
		Intent single = new Intent(app, SingleForScreenActivity.class).putExtra("selected_student_ids", ids)
				.putExtra("controlled_student_collection", students).putExtra("cohort_id", LicensedClient.CLASS_ID);
		// The ids and the students go as list extras, both built by the loop above.
		shows(open(SingleForScreenActivity.class, single), R.id.layout_screen_content, R.id.img_forscreen_exit,
				R.id.img_forscreen_student_list);
		ForScreenActivity projected = open(ForScreenActivity.class, new Intent(app, ForScreenActivity.class));
		shows(projected, R.id.img_forscreen_exit, R.id.gallery_screen, R.id.img_photo_default);
		// a student's screen sent up to be shown, as the teacher's message client hands it on, then scored
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 64 x 40 picture, PNG-encoded for the bundle's screen_data.
		Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Bundle screen = new Bundle();
		screen.putByteArray("screen_data", png.toByteArray());
		screen.putString("monitor.student_id", ids.get(0));
		screen.putInt("screen_type", 2);
		screen.putString("user_true_name", students.get(0).getStudentTrueName());
		// Sent as a broadcast on the application; settle then lets it be delivered before the name
		// and score views are checked.
		app.sendBroadcast(new Intent("com.galvovex.dps.monitor.broadcast.student.screen").putExtras(screen));
		settle();
		shows(projected, R.id.txt_forscreen_student_name, R.id.img_forscreen_student_score);
		click(projected, R.id.img_forscreen_student_score);
		// The scoring dialog is left open, and the next screens are opened over it.
		dialogShows(R.id.corrdinates, R.id.img_teacher_score_close);
		shows(open(Metronome.class, new Intent(app, Metronome.class)), R.id.swing_beat_editText, R.id.swing_wheelview,
				R.id.swing_swithbut_imageView, R.id.swing_exit_btn);
		shows(open(PianoActivity.class, new Intent(app, PianoActivity.class)), R.id.layout_piano_content,
				R.id.btn_switch_piano, R.id.btn_close_piano);
	}

	@Test
	public void studentWatchesTheTeachersScreen() throws Exception {
		// Logs in again as 2001, replacing the teacher login from logIn, before the screen opens.
		LicensedClient.logIn(app, "127.0.0.1:" + server.getPort(), "2001", 1);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank JPEG at quality 50 goes in as the broadcast screen data; the drawable checked
		// below shows that the bytes reached the view.
		Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
		ReceiveBroadcastScreenActivity screen = open(ReceiveBroadcastScreenActivity.class,
				new Intent(app, ReceiveBroadcastScreenActivity.class)
						.putExtra("screen_broadcast_data", jpeg.toByteArray()));
		shows(screen, R.id.img_receive_broadcast_screen);
		assertNotNull(((ImageView) screen.findViewById(R.id.img_receive_broadcast_screen)).getDrawable());
	}
}
