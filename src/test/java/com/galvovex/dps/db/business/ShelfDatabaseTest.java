/*
 * Covers the textbook rows behind the shelf. setUp inserts three books for user u1, two unpacked
 * and one not, each with an Authorize row, and the tests read them back through
 * TextBookSQLiteDatabase. One test checks that insertOrUpdate changes a book's name but keeps its
 * finish state, and that group ids move books between groups. The other checks a case-insensitive
 * search by part of the name that leaves out the book not yet unpacked.
 */
package com.galvovex.dps.db.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The textbook rows the shelf shows: insert, group move, search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShelfDatabaseTest {
	private TextBookSQLiteDatabase books;

	@Before
	public void setUp() {
		DPSSQLiteDatabase.sqLiteOpenHelper = null; // the helper is static: one per test's app
		Context context = RuntimeEnvironment.getApplication();
		books = new TextBookSQLiteDatabase(context);
		addBook("b1", "Physics Grade 7", 1);
		addBook("b2", "Chemistry", 1);
		addBook("b3", "Physics Grade 8", 0); // not unpacked yet
		AuthorizeSQLiteDatabase authorizations = new AuthorizeSQLiteDatabase(context);
		// Each book is authorised for u1, the user the group and search queries below are asked
		// about.
		for (String id : new String[] { "b1", "b2", "b3" }) {
			Authorize a = new Authorize();
			a.setUuid(id);
			a.setUser_id("u1");
			a.setBook_type(0);
			assertTrue(authorizations.insert(a));
		}
	}

	private void addBook(String id, String name, int decompressed) {
		TextBook book = new TextBook();
		book.setTextBookId(id);
		book.setTextBookName(name);
		book.setFinish(1);
		book.setHasDeCompressed(decompressed);
		assertTrue(books.insertOrUpdate(book));
	}

	private static List<String> ids(List<TextBook> list) {
		List<String> ids = new ArrayList<String>();
		for (TextBook b : list) {
			ids.add(b.getId());
		}
		return ids;
	}

	@Test
	public void insertedBookKeepsItsStateOnUpdateAndMovesBetweenGroups() {
		TextBook again = books.queryByUuid("b1");
		// Finish is set to 0 here only to show below that an update does not store it.
		again.setFinish(0);
		again.setTextBookName("Physics 7");
		books.insertOrUpdate(again);
		TextBook stored = books.queryByUuid("b1");
		assertEquals("Physics 7", stored.getBookName());
		assertEquals(1, stored.getFinish()); // an update leaves the download state alone
		// Group 0 holds b1 and b2 but not b3, the book that is not unpacked; the empty second
		// argument is passed as it stands.
		assertEquals("[b1, b2]", ids(books.getTextbookByBookGroupID("u1", "", 0)).toString());

		// After the move, b1 is listed only under group 4 and b2 stays alone in group 0.
		books.updateGroupId("b1", 4);
		assertEquals("[b2]", ids(books.getTextbookByBookGroupID("u1", "", 0)).toString());
		assertEquals("[b1]", ids(books.getTextbookByBookGroupID("u1", "", 4)).toString());
		// Removing group 4 returns its book, so group 0 again holds two.
		books.removeGroupId(4);
		assertEquals(2, books.getTextbookByBookGroupID("u1", "", 0).size());
	}

	@Test
	public void searchFindsUnpackedBooksByPartOfTheirName() {
		// The lower-case "physics" matches "Physics Grade 7" but not "Physics Grade 8", which is
		// not unpacked.
		assertEquals("[b1]", ids(books.getSearchBooksForLocal("u1", "physics", "", "")).toString());
		assertEquals(0, books.getSearchBooksForLocal("u1", "Biology", "", "").size());
	}
}
