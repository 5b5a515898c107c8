/*
 * Builds a small .dpub zip on the SD card path and runs PluginBook.importDpub on it, checking the
 * returned message list, whether the source file survives, the unpacked files and the textbook
 * row. The success case first seeds a TextBook and an Authorize row for the uuid that the zip's
 * source.xml declares, with the user_id in the "data" preferences matching the authorize row. The
 * failure case passes false as the second argument and expects the file kept, while the success
 * case passes true and expects it deleted.
 */
package com.galvovex.dps.utils.decompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.PluginBook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** Importing a .dpub from the SD card onto the shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeCompressServiceTest {

	@Test
	public void importedCloudBookIsUnpackedUnderTheUuidItsSourceXmlNames() throws Exception {
		// Drops any helper left from another test, so the rows seeded below go into this
		// application's database.
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		Context context = RuntimeEnvironment.getApplication();
		// Registers 100000 blocks of 100000 bytes for external storage, so space checks before
		// unpacking find room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("user_id", "u1").commit();
		TextBook book = new TextBook();
		book.setTextBookId("BOOK-1");
		book.setTextBookName("Physics");
		new TextBookSQLiteDatabase(context).insertOrUpdate(book);
		Authorize authorize = new Authorize();
		authorize.setUuid("BOOK-1");
		authorize.setUser_id("u1");
		authorize.setBook_type(7); // a learning centre's own book: no Main.xml to decode
		new AuthorizeSQLiteDatabase(context).insert(authorize);

		// Leftover files in the book folder would let the file and marker checks pass without this
		// import doing anything.
		FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH + "/BOOK-1"); // from an earlier run
		File dpub = new File(Constant.BASEPATH + "/import/Physics.dpub");
		dpub.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dpub));
		zip.putNextEntry(new ZipEntry("source.xml"));
		// A plist dict whose uuid key holds BOOK-1; the folder checked below is named after this
		// value, not after the file name Physics.
		zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>title</key><string>Physics</string><key>uuid</key><string>BOOK-1</string>"
				+ "</dict></plist>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("JournalSummary/Main.xml"));
		zip.write("<main/>".getBytes("UTF-8"));
		zip.close();

		// An empty list means the import reported no errors.
		assertEquals("[]", PluginBook.importDpub(dpub, true).toString());
		assertFalse(dpub.exists());
		File folder = new File(Constant.DOWNLOADSPATH + "/BOOK-1");
		assertTrue(new File(folder, "JournalSummary/Main.xml").isFile());
		// The import leaves a HAS_DECOMPRESSED directory in the book folder as well as setting the
		// row's flag to 1.
		assertTrue(new File(folder, "HAS_DECOMPRESSED").isDirectory());
		TextBook stored = new TextBookSQLiteDatabase(context).queryByUuid("BOOK-1");
		assertEquals(1, stored.getHasDeCompressed());
		// The local book name is the uuid, matching the folder, rather than the title.
		assertEquals("BOOK-1", stored.getLocalBookName());
	}

	@Test
	public void aDpubThatFailsToUnzipIsKeptWhenTheImportIsNotToDeleteIt() throws Exception {
		DPSSQLiteDatabase.sqLiteOpenHelper = null;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		File dpub = new File(Constant.BASEPATH + "/import/Broken.dpub");
		dpub.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dpub);
		// Plain text under a .dpub name, so the unzip step cannot read it as a zip.
		out.write("not a zip".getBytes("UTF-8"));
		out.close();

		// The single message names the package by its file name without the extension.
		assertEquals("[《Broken》数据包是非Zip格式的，解压出错！]", PluginBook.importDpub(dpub, false).toString());
		assertTrue(dpub.exists());
	}
}
