/*
 * Resets local data when the server, the user or the course changes. switchCerterIp clears the
 * timetable and then runs switchCourse; switchCourse calls clearSwitchCourseTableData, recreates
 * the book-group table with its default group, wipes the download and cache folders through
 * deleteDataInfo and sets FIRST_LOAD_DATA to true; switchUser removes the old user's unpacked
 * books, authorizations, user row and personal certificate. Each method opens its own database
 * helpers and closes them before returning, and one eagerly created instance is shared.
 */
package com.galvovex.dps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.BookCertSQLiteData;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.table.TableBookGroup;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DeleteDataManager {

	/**
	 * Created when the class loads; the class has no other fields, so sharing this instance
	 * carries no state between calls.
	 */
	private static DeleteDataManager INSTANCE = new DeleteDataManager();

	private DeleteDataManager() {

	}

	public static DeleteDataManager getInstance() {
		return INSTANCE;
	}

	public void switchCerterIp(Context mContext) {
		DPSSQLiteDatabase dpsSqLiteDatabase = new DPSSQLiteDatabase(mContext);
		dpsSqLiteDatabase.deleteTimetableData();
		dpsSqLiteDatabase.close();
		// Runs after the timetable helper is closed, and switchCourse opens a
		// TextBookSQLiteDatabase of its own.
		this.switchCourse(mContext);
	}

	public void switchUser(String oldUserId, Context mContext) {

		AuthorizeSQLiteDatabase authorizeDatabase = new AuthorizeSQLiteDatabase(mContext);
		UserSQLiteDatabase userSQLiteDatabase = new UserSQLiteDatabase(mContext);
		TextBookSQLiteDatabase textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		BookCertSQLiteData bookCertSQLiteData = new BookCertSQLiteData(mContext);

		// Each authorization's uuid locates its textbook; uuids with no matching row are skipped,
		// and for the rest the folder under DOWNLOADSPATH named by getLocalBookName is deleted and
		// hasDeCompressed and finish are set back to 0 before the row is saved.
		ArrayList<Authorize> authorizesList = authorizeDatabase.queryInstAuthorizes(oldUserId);
		for (int i = 0; i < authorizesList.size(); i++) {
			TextBook textBook = textBookSQLiteDatabase.queryByUuid(authorizesList.get(i).getUuid());
			if (textBook != null) {
				deleteFileData(textBook.getLocalBookName());
				textBook.setHasDeCompressed(0);
				textBook.setFinish(0);
				textBookSQLiteDatabase.updateTextBook(textBook);
			}
		}

		authorizeDatabase.deleteIndividualAuthorizeInfo(oldUserId);
		userSQLiteDatabase.deleteUserById(oldUserId);
		bookCertSQLiteData.deletePersonUser();

		bookCertSQLiteData.close();
		authorizeDatabase.close();
		userSQLiteDatabase.close();
		textBookSQLiteDatabase.close();

	}

	public void switchCourse(Context mContext) {
		TextBookSQLiteDatabase textBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		textBookSQLiteDatabase.clearSwitchCourseTableData();
		TableBookGroup table = new TableBookGroup();
		// The create statement runs before the insert so that bookgroup exists; the default group
		// gets id 0, the DEFAULT_BOOK_GROUP name and an empty user_id.
		textBookSQLiteDatabase.getWritableDatabase().execSQL(table.getCreateTableSQLString());
		textBookSQLiteDatabase
				.getWritableDatabase()
				.execSQL(
						"insert into bookgroup(groupid,groupname,user_id) values (0,'" + Constant.DEFAULT_BOOK_GROUP
								+ "','');");
		LogTag.i("switchCourse", "创建图书分组表成功,并添加默认的分组类");
		deleteDataInfo();
		File nomedia = new File(Constant.DOWNLOADSPATH);
		// A failure here is only printed, so the preference update and close below still run.
		try {
			FileHelper.createNomediaFile(nomedia);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = mContext.getSharedPreferences(Constant.SHAREDPREFERENCE_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(Constant.FIRST_LOAD_DATA, true);
		// commit writes synchronously, so the flag is stored before the helper is closed and the
		// method returns.
		editor.commit();

		textBookSQLiteDatabase.close();
	}

	public void deleteDataInfo() {
		File fileDownLoads = new File(Constant.DOWNLOADSPATH);
		if (null != fileDownLoads && fileDownLoads.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.DOWNLOADSPATH);
		}
		File fileMaterial = new File(Constant.TMPMATERIAL);
		if (null != fileMaterial && fileMaterial.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TMPMATERIAL);
		}

		// DATAPATH is the parent of SERVERPATH, the record, audio and airplay folders and
		// EDUCATIONRECORDPATH, so this call reaches those locations as well.
		File fileResources = new File(Constant.DATAPATH);
		if (null != fileResources && fileResources.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.DATAPATH);
		}
		File fileCover = new File(Constant.TEXTBOOK_COVER);
		if (null != fileCover && fileCover.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_COVER);
		}

		File file = new File(Constant.STATISTICPATH);
		if (null != file && file.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.STATISTICPATH);
		}


		File fileEducationRecord = new File(Constant.EDUCATIONRECORDPATH);
		if (null != fileEducationRecord && fileEducationRecord.exists()) {
			FileHandlerUtil.deleteChildDirectory(Constant.EDUCATIONRECORDPATH);
		}
	}

	public static void deleteFileData(String filedata) {
		// For example "b1" becomes "/mnt/sdcard/FounderClass/downloads/b1", and a null name
		// becomes the literal segment "null"; nothing happens when the path does not exist.
		String path = Constant.DOWNLOADSPATH + File.separator + filedata;
		File fileEducationRecord = new File(path);
		if (null != fileEducationRecord && fileEducationRecord.exists()) {
			FileHandlerUtil.deleteDirectory(path);
		}
	}

}
