/*
 * Builds Main from the plist Main.xml and then DocBase from the folder that Main names, and stores
 * both in the journal context in a single call that replaces the previous book. readMain must run
 * first because readDocBase takes the book folder and DocBase_Loc from the Main it returns. Any
 * exception from either read replaces both with empty objects, so a half-read book is never
 * stored.
 */
package com.galvovex.cebx.internal.cmd;

import android.util.Log;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;
import com.galvovex.cebx.internal.env.JournalContextImpl;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.Map;

/**
 * Makes the book in a folder the current one: reads its Main.xml and its DocBase, and drops the
 * cover flow data of the previous book. A folder whose Main.xml is missing or unreadable loads as
 * a book of no pages with the page content type {@link Main#CONTENT_TYPE_UNREADABLE}.
 */
public class LoadJournalDataCmd implements Command<Main> {

	private static final long serialVersionUID = 2486113170552017313L;

	private final File journalDataPath;

	public LoadJournalDataCmd(File journalDataPath) {
		this.journalDataPath = journalDataPath;
	}

	@Override
	public Main execute(Environment environment) throws Exception {
		String folder = journalDataPath.getAbsolutePath();
		Main main;
		DocBase docBase;
		// A failing DocBase.xml also throws away a Main.xml that was read without error.
		try {
			main = readMain(folder);
			docBase = readDocBase(main);
		} catch (Exception e) {
			Log.e("LoadJournalDataCmd", "no readable Main.xml in " + folder + ": " + e);
			// Both paths still point at the folder so the data package path is answered, and the
			// empty page lists give a page count of 0.
			main = new Main();
			main.setJournalDataPath(folder);
			main.setDataPakagePath(folder);
			main.setPageCotentType(Main.CONTENT_TYPE_UNREADABLE);
			docBase = new DocBase();
		}
		environment.get(JournalContextImpl.class).setJournal(main, docBase);
		return main;
	}

	private static Main readMain(String folder) throws Exception {
		Map<String, Object> plist = TypeConverter.parsePlist(new File(folder, "Main.xml"));
		Main main = new Main();
		main.setJournalDataPath(folder);
		main.setDataPakagePath(folder);
		main.setPageDirection(TypeConverter.parseInt(plist.get("Page_Direction")));
		main.setVerticalViewSize(TypeConverter.parseSize(plist.get("Vertical_View_Size")));
		main.setHorizontalViewSize(TypeConverter.parseSize(plist.get("Horizontal_View_Size")));
		main.setPagesLayout(TypeConverter.parseInt(plist.get("Pages_Layout")));
		main.setMagGUID(TypeConverter.parseString(plist.get("Mag_GUID")));
		main.setDocBaseLoc(TypeConverter.parseString(plist.get("DocBase_Loc")));
		main.setPageCotentType(TypeConverter.parseString(plist.get("Page_Content_Type")));
		// Each Pages entry adds one item to each of the three lists, so index i in the portrait
		// images, landscape images and page data lists is always the same 0-based page.
		for (Map<String, Object> page : TypeConverter.parseArrayList(plist.get("Pages"))) {
			main.getPageImages(true).add(TypeConverter.parseFilePath(page.get("Page_Image_V"), folder));
			main.getPageImages(false).add(TypeConverter.parseFilePath(page.get("Page_Image_H"), folder));
			main.getPageDatas().add(TypeConverter.parseFilePath(page.get("Page_Data"), folder));
		}
		return main;
	}

	/**
	 * Reads DocBase.xml in the DocBase folder; a book without one has no contents.
	 */
	private static DocBase readDocBase(Main main) throws Exception {
		DocBase docBase = new DocBase();
		if (main.getDocBaseLoc() == null) {
			return docBase;
		}
		// DocBase_Loc is taken relative to the book folder.
		File folder = new File(main.getJournalDataPath(), main.getDocBaseLoc());
		Map<String, Object> plist = TypeConverter.parsePlist(new File(folder, "DocBase.xml"));
		docBase.setTitleImgBaseLoc(TypeConverter.parseString(plist.get("Title_Img_Base_Loc")));
		// Entries are kept in file order; GetCoverCmd numbers channels in this order and ends each
		// entry's page range at the next entry's page.
		for (Map<String, Object> entry : TypeConverter.parseArrayList(plist.get("Struct_Infos"))) {
			docBase.getStructInfos().add(new StructInfo(TypeConverter.parseString(entry.get("Title")),
					TypeConverter.parseString(entry.get("Title_Image")),
					TypeConverter.parseInt(entry.get("Page"))));
		}
		return docBase;
	}
}
