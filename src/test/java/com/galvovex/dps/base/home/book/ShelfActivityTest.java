/*
 * Runs ShelfActivity for student 2001 on a landscape tablet screen against the rule's server, with
 * books stored under /mnt/sdcard. setUp empties the downloads folder, has storage report ample
 * space and logs the student in. Each test then puts books in place itself, either by copying
 * .dpub files or through imported, and calls open; one test instead builds the activity from its
 * own intent. Most checks read localPage, the pager child at the current index. They wait with
 * waitForLocalBooks until both its adapter and its laid-out children reach a count, since loading
 * and importing finish asynchronously. The later tests cover edit mode: moving books to a new
 * group, deleting them, select-all, and selection across edits.
 */
package com.galvovex.dps.base.home.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.LearningCentreRule;
import com.galvovex.dps.LicensedClient;
import com.galvovex.dps.base.home.book.view.BookDetailDialog;
import com.galvovex.dps.base.home.book.view.LocalBookShelfView;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The textbook shelf: the school's books from the server, downloads, imports, search and groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShelfActivityTest {
	@Rule
	public LearningCentreRule lc = new LearningCentreRule();

	private final Context context = RuntimeEnvironment.getApplication();
	private Activity shelf;

	@Before
	public void setUp() throws Exception {
		// Books downloaded in an earlier test would otherwise show up on the local shelf, so the
		// directory is removed before each test.
		FileUtils.deleteDirectory(new File("/mnt/sdcard/FounderClass/downloads"));
		// Total, free and available blocks are all registered as 100000, so external storage
		// reports room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		LicensedClient.logIn(context, lc.hostPort(), "2001", 1);
	}

	private void open() {
		LicensedClient.inFront(context, ShelfActivity.class);
		shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
	}

	/** Waits until the local shelf's page shows {@code count} books, laid out. */
	private void waitForLocalBooks(final int count) throws Exception {
		// The adapter count alone is not enough, because select and getChildAt need the children
		// laid out, so both counts must reach the target.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return localPage().getAdapter().getCount() == count && localPage().getChildCount() == count;
			}
		});
	}

	/** A book imported from a .dpub earlier, in group 0. */
	private void imported(String id, String name) {
		// The row is marked finished and unpacked, and its local name equals the id, matching the
		// directory created below.
		TextBook book = new TextBook();
		book.setTextBookId(id);
		book.setTextBookName(name);
		book.setCoverUrl("");
		book.setFinish(1);
		book.setHasDeCompressed(1);
		book.setLocalBookName(id);
		new TextBookSQLiteDatabase(context).insertOrUpdate(book);
		// An Authorize row with book type 0 ties the book to user 2001, the user whose shelf is
		// opened.
		Authorize authorize = new Authorize();
		authorize.setUuid(id);
		authorize.setUser_id("2001");
		authorize.setBook_type(0);
		new AuthorizeSQLiteDatabase(context).insertOrUpdate(authorize);
		// The HAS_DECOMPRESSED directory is the same marker that the download test waits for.
		new File("/mnt/sdcard/FounderClass/downloads/" + id + "/HAS_DECOMPRESSED").mkdirs();
	}

	/** In edit mode, taps the local page's book at {@code position}. */
	private void select(int position) {
		// The laid-out child is passed as the view, so the click handler can change that item's
		// selection mark.
		localPage().performItemClick(localPage().getChildAt(position), position, position);
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextBook) grid.getAdapter().getItem(i)).getTextBookName());
		}
		return names;
	}

	private LocalBookShelfView localPage() {
		// The pager's child at the index of the current item is taken as the page on show.
		ViewPager pager = (ViewPager) shelf.findViewById(R.id.viewpager_shelf);
		return (LocalBookShelfView) pager.getChildAt(pager.getCurrentItem());
	}

	@Test
	public void schoolBooksFromTheServerAreDownloadedAndUnpackedOntoTheLocalShelf() throws Exception {
		open();
		// The cloud shelf starts empty; only img_reflash fetches the school's list of books.
		shelf.findViewById(R.id.img_shelf_cloud).performClick();
		final GridView cloud = (GridView) shelf.findViewById(R.id.grid_cloud_shelf);
		assertEquals(0, cloud.getAdapter().getCount());
		shelf.findViewById(R.id.img_reflash).performClick();
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getAdapter().getCount() == 1;
			}
		});
		assertEquals("[示例课本]", names(cloud).toString());

		// The download button sits on a laid-out row, so the test also waits for the grid's child
		// to exist.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getChildCount() == 1;
			}
		});
		cloud.getChildAt(0).findViewById(R.id.download_state).performClick();
		// Downloading and unpacking end when the book id's folder holds HAS_DECOMPRESSED; Main.xml
		// is then one of the unpacked files.
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File("/mnt/sdcard/FounderClass/downloads/sample/HAS_DECOMPRESSED").isDirectory();
			}
		});
		assertTrue(new File("/mnt/sdcard/FounderClass/downloads/sample/Main.xml").isFile());

		shelf.findViewById(R.id.img_shelf_local).performClick();
		waitForLocalBooks(1);
		assertEquals("[示例课本]", names(localPage()).toString());
	}

	@Test
	public void importedDpubIsUnpackedOntoTheLocalShelfAndFoundBySearch() throws Exception {
		// A .dpub placed in FounderClass/dpub is picked up by the import button; the book takes
		// the file's name, and the file is removed afterwards.
		File dpub = new File("/mnt/sdcard/FounderClass/dpub/语文第一册.dpub");
		FileUtils.copyFile(new File(lc.data(), "books/sample.dpub"), dpub);
		open();
		shelf.findViewById(R.id.img_import_textbook).performClick();
		waitForLocalBooks(1);
		assertEquals("[语文第一册]", names(localPage()).toString());
		assertFalse(dpub.exists());

		EditText search = (EditText) shelf.findViewById(R.id.edt_local_search);
		// Search filters the local page by name: 数学 matches nothing, 第一 matches the book again,
		// and the title then names the search group.
		search.setText("数学");
		assertEquals(0, localPage().getAdapter().getCount());
		search.setText("第一");
		assertEquals("[语文第一册]", names(localPage()).toString());
		assertEquals("我的教材--" + context.getString(R.string.search_group_title), title());
	}

	@Test
	public void dpubOpenedFromOutsideIsImportedOnceTheShelfHasLaidOut() throws Exception {
		File dpub = new File("/mnt/sdcard/Download/外来.dpub");
		FileUtils.copyFile(new File(lc.data(), "books/sample.dpub"), dpub);
		LicensedClient.inFront(context, ShelfActivity.class);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dpub));
		// Only create() runs here, so onCreate sees the VIEW intent before any layout has
		// happened.
		ActivityController<ShelfActivity> controller = Robolectric.buildActivity(ShelfActivity.class, view).create();
		// time enough for an import started at once to finish and send its message before any layout
		Thread.sleep(1000);
		// Runs whatever the import posted to the main looper before start, resume and visible; the
		// book must still appear and the shelf must not finish.
		shadowOf(Looper.getMainLooper()).idle();
		shelf = controller.start().resume().visible().get();
		waitForLocalBooks(1);
		assertEquals("[外来]", names(localPage()).toString());
		assertFalse(shelf.isFinishing());
	}

	@Test
	public void longPressOnABookShowsItsDetailsAndOpensNothing() throws Exception {
		FileUtils.copyFile(new File(lc.data(), "books/sample.dpub"), new File("/mnt/sdcard/FounderClass/dpub/示例.dpub"));
		open();
		shelf.findViewById(R.id.img_import_textbook).performClick();
		waitForLocalBooks(1);
		View book = localPage().getChildAt(0);
		// A long press is a down at the centre of the first book, then a second of looper time,
		// then an up at the same point; idleFor advances the clock past the long-press timeout.
		float x = book.getLeft() + book.getWidth() / 2f;
		float y = book.getTop() + book.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		localPage().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		localPage().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof BookDetailDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void booksAreMovedToANewGroupAndDeleted() throws Exception {
		imported("local-a", "语文练习");
		imported("local-b", "数学练习");
		open();
		waitForLocalBooks(2);

		shelf.findViewById(R.id.img_group_textbook).performClick();
		// The group menu is a PopupWindow, found as the latest popup Robolectric recorded.
		PopupWindow groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		groups.getContentView().findViewById(R.id.add_my_group).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText(" 常用 ");
		ok(name);
		groups.dismiss();
		ViewPager pager = (ViewPager) shelf.findViewById(R.id.viewpager_shelf);
		// Two pages now: group 0 and the new group.
		assertEquals(2, pager.getAdapter().getCount());

		shelf.findViewById(R.id.img_edit_textbook).performClick();
		select(0);
		shelf.findViewById(R.id.img_move_textbook).performClick();
		// Item 1 of the move menu must be the new group, which the click then picks.
		ListView targets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("常用", ((BookGroup) targets.getAdapter().getItem(1)).getGroupName());
		targets.performItemClick(null, 1, 1);
		// Moving book 0, 语文练习, leaves only 数学练习 on the first page.
		waitForLocalBooks(1);
		assertEquals("[数学练习]", names(localPage()).toString());

		shelf.findViewById(R.id.img_edit_textbook).performClick();
		select(0);
		// A confirmed delete removes both the book's download directory and its database row.
		shelf.findViewById(R.id.img_delete_textbook).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		waitForLocalBooks(0);
		assertFalse(new File("/mnt/sdcard/FounderClass/downloads/local-b").exists());
		assertNull(new TextBookSQLiteDatabase(context).queryByUuid("local-b"));

		// The moved book shows on page 1, whose toolbar title names the group.
		pager.setCurrentItem(1);
		waitForLocalBooks(1);
		assertEquals("[语文练习]", names(localPage()).toString());
		assertEquals("我的教材--常用", title());
	}

	@Test
	public void aBookTappedAfterSelectAllIsUndoneIsSelected() throws Exception {
		imported("local-a", "语文练习");
		open();
		waitForLocalBooks(1);
		shelf.findViewById(R.id.img_edit_textbook).performClick();
		// Select-all tapped twice selects and then clears; the idle runs what those taps posted,
		// and the next tap must select the book and show its selecting_book mark.
		shelf.findViewById(R.id.img_selectall_textbook).performClick();
		shelf.findViewById(R.id.img_selectall_textbook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		select(0);
		assertEquals(View.VISIBLE, localPage().getChildAt(0).findViewById(R.id.selecting_book).getVisibility());
	}

	@Test
	public void aSelectionFromAnEarlierEditIsNotShownInTheNext() throws Exception {
		imported("local-a", "语文练习");
		// Two groups besides group 0 give three pages in the pager.
		for (String name : new String[] { "常用", "复习" }) {
			BookGroup group = new BookGroup();
			group.setGroupName(name);
			group.setUser_id("2001");
			new BookGroupSQLiteDatabase(context).insert(group);
		}
		open();
		waitForLocalBooks(1);
		shelf.findViewById(R.id.img_edit_textbook).performClick();
		select(0);
		final ViewPager pager = (ViewPager) shelf.findViewById(R.id.viewpager_shelf);
		pager.setCurrentItem(2, false); // the first group's page is taken down
		// Completing the edit and starting a new one must not carry the earlier selection onto the
		// rebuilt page for group 0, so its mark stays INVISIBLE.
		shelf.findViewById(R.id.img_complete_textbook).performClick();
		shelf.findViewById(R.id.img_edit_textbook).performClick();
		pager.setCurrentItem(0, false);
		LearningCentreRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return firstGroupsPage(pager) != null && firstGroupsPage(pager).getChildCount() == 1;
			}
		});
		assertEquals(View.INVISIBLE, firstGroupsPage(pager).getChildAt(0).findViewById(R.id.selecting_book).getVisibility());
	}

	/** A page built again is added after the pager's other pages. */
	private static LocalBookShelfView firstGroupsPage(ViewPager pager) {
		// Pages are matched by getItem() equal to 0 rather than by child index; null is returned
		// until that page has been built again.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (Integer.valueOf(0).equals(((LocalBookShelfView) pager.getChildAt(i)).getItem())) {
				return (LocalBookShelfView) pager.getChildAt(i);
			}
		}
		return null;
	}

	private static void ok(AlertDialog dialog) {
		// Runs what the positive button posted to the main looper, so its result is in place when
		// this returns.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		return ((TextView) shelf.findViewById(R.id.txt_toolbar_title)).getText().toString();
	}
}
