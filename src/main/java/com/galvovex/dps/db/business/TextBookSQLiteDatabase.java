/*
 * Stores and reads textbook rows, mapping them to and from TextBook objects on top of DBInterface,
 * which supplies the database handles and generic isExists, insert, update and query helpers.
 * Writes go through getContentValuesByTextBook, which turns a TextBook into ContentValues. Reads
 * go through getBookByCursor, which fills a TextBook from the cursor's current row. The list
 * queries share getTextbookWithSql for raw SQL, and many of them keep only textbook rows whose
 * textbook_id appears as uuid in the authorize table under some filter. Most methods catch
 * exceptions, log them and report failure through the return value (false, -1, null or an empty
 * list) instead of throwing.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextBookSQLiteDatabase extends DBInterface {

	public TextBookSQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * Builds a where clause with the id inlined as a quoted literal, with single quotes doubled,
	 * so uuid a'b gives textbook_id='a''b'; a null uuid yields textbook_id='null' through string
	 * concatenation.
	 */
	public String getPrimarykey(String uuid) {
		return "textbook_id='" + escapeSqlLiteral(uuid) + "'";
	}

	public boolean isExists(String uuid) {
		return super.isExists("textbook", getPrimarykey(uuid));
	}

	public boolean insert(ContentValues value) {
		return super.insert("textbook", value);
	}
	
	/**
	 * Checks existence first: a new id is inserted with every column, while an existing id is
	 * updated with type 1 values, which leave the stored finished and decompressed columns
	 * unchanged. success becomes false only when an exception is thrown.
	 */
	public boolean insertOrUpdate(TextBook textBook){
		boolean success=true;
    	ContentValues values=new ContentValues();
    	try{
    		// type picks the column set getContentValuesByTextBook builds: 0 includes finished and
    		// decompressed, any other value leaves them out.
    		int type = 0;
    		if (!this.isExists(textBook.getTextBookId())) {
    			values = this.getContentValuesByTextBook(textBook, type);
    			super.insert("textbook", values);
    		} else {
    			type = 1;
    			values = this.getContentValuesByTextBook(textBook, type);
    			super.update("textbook", values, this.getPrimarykey(textBook.getTextBookId()));
    		}
    	}catch(Exception ex){
    		success=false;
    		LogTag.i("DPSSQLiteDatabase","插入图书证书失败："+ex.getMessage());
    	}
    	return success;
    }
	
	/**
	 * Unlike insertOrUpdate there is no existence check; the full type 0 column set is always
	 * inserted, and false comes back only when an exception is thrown.
	 */
	public boolean insertBook(TextBook book) {
		boolean success=false;
		int type = 0;
		ContentValues values = this.getContentValuesByTextBook(book, type);
		try {
			super.insert("textbook", values);
			success = true;
		} catch (Exception ex) {
			LogTag.i("DPSSQLiteDatabase", "插入图书证书失败：" + ex.getMessage());
		}
		return success;
	}
	
	/**
	 * Writes only the three state columns of the matching row, with the id bound as a parameter.
	 * Returns the row count from SQLiteDatabase.update, so 0 means no row has that id and -1 means
	 * an exception was caught.
	 */
	public int updateTextBook(TextBook textBook){
		ContentValues values = new ContentValues();
		values.put("finished",textBook.getFinish());
		values.put("decompressed",textBook.getHasDeCompressed());
		values.put("local_book_name", textBook.getLocalBookName());
		SQLiteDatabase db;
		int code;
		try {
			db = super.getWritableDatabase();
			code = db.update("textbook", values,
					"textbook_id=?", new String[] { textBook.getTextBookId() });
		} catch (Exception ex) {
			LogTag.i("DPSSQLiteDatabase", "更新数据库教材信息失败:"
					+ ex.getMessage());
			code=-1;
		}
		return code;
	}

	/**
	 * Keeps the row and its metadata and only resets finished and decompressed to 0; returns the
	 * affected row count, or -1 on an exception.
	 */
	public int deleteTextBook(String uuid) {
		ContentValues values = new ContentValues();
		values.put("finished",0);
		values.put("decompressed",0);
		SQLiteDatabase db;
		int code;
		try {
			db = super.getWritableDatabase();
			code = db.update("textbook", values, "textbook_id=?",
					new String[] { uuid });
		} catch (Exception ex) {
			LogTag.i("DPSSQLiteDatabase", "更新数据库教材信息失败:"
					+ ex.getMessage());
			code=-1;
		}
		return code;
	}

	
	/**
	 * Maps only the first matching row. Returns null when nothing matches or the query fails, and
	 * the cursor is closed in every case by the finally block.
	 */
	public TextBook queryByUuid(String uuid) {
		String where = getPrimarykey(uuid);
		TextBook textBook = null;
		Cursor cursor = null;
		try {
			cursor = super.query("textbook", null, where);
			if (cursor != null && cursor.moveToFirst()) {
				textBook = getBookByCursor(cursor);
			}
		} catch (Exception ex) {
			LogTag.i("DPSSQLiteDatabase", "textbookqueryByUuid 错误"+ex.getMessage());
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return textBook;
	}
	
	/**
	 * Formater.trimBatchSqlValue supplies the text placed inside the IN list. Returns null, not an
	 * empty list, both when no row matches and on an exception, so callers must check for null;
	 * the finally block still closes the cursor after either return.
	 */
	public List<TextBook> queryByUuids(List<String> values) {
		List<TextBook> textBooks = new ArrayList<TextBook>();
		Cursor cursor = null;
		try {
			String value = Formater.trimBatchSqlValue(values);
			cursor = super.query("textbook", null, "textbook_id in ("+value+")");
			if (cursor != null && cursor.moveToFirst()) {
				do{
					textBooks.add(getBookByCursor(cursor));
				}while (cursor.moveToNext());
				return textBooks;
			}
			else {
				LogTag.i("DPSSQLiteDatabase", "textbookqueryByUuids 错误");
				return null;
			}
		} catch (Exception ex) {
			LogTag.i("DPSSQLiteDatabase", "textbookqueryByUuids 错误"+ex.getMessage());
			return null;
		}finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	
	/**
	 * 根据uuis列表获取下载完成的云端图书uuid
	 * @param values
	 * @return
	 */
	public List<String> queryUuidByUuids(List<String> values) {
		List<String> textbookIDs = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String value = Formater.trimBatchSqlValue(values);
			// Projects only textbook_id and adds finished=1, so ids of rows that are not finished
			// are dropped. Like queryByUuids, it returns null when nothing matches.
			cursor = super.query("textbook", new String[]{"textbook_id"}, "textbook_id in ("+value+") AND finished=1");
			if (cursor != null && cursor.moveToFirst()) {
				do{
					textbookIDs.add(cursor.getString(cursor.getColumnIndexOrThrow("textbook_id")));
				}while (cursor.moveToNext());
				return textbookIDs;
			}
			else {
				LogTag.i("DPSSQLiteDatabase", "textbookqueryByUuids 错误");
				return null;
			}
		} catch (Exception ex) {
			LogTag.i("DPSSQLiteDatabase", "textbookqueryByUuids 错误"+ex.getMessage());
			return null;
		}finally{
			if(cursor!=null)
				cursor.close();
		}
	}

	/**
	 * A null or empty list returns an empty list at once and never builds an empty IN (). Later
	 * failures and no-match results also return the empty list, unlike queryByUuids.
	 */
	public ArrayList<TextBook> queryByAuthorizeList(List<Authorize> values){
		ArrayList<TextBook> textBooks = new ArrayList<TextBook>();
		if(values==null || values.size()==0)
			return textBooks;
		Cursor cursor = null;
		try {
			String value = Formater.trimValueByAuthorizeList(values);
			cursor = super.query("textbook", null, "textbook_id in ("+value+")");
			if (cursor != null && cursor.moveToFirst()) {
				do{
					textBooks.add(getBookByCursor(cursor));
				}while (cursor.moveToNext());
			}
			else {
				LogTag.i("DPSSQLiteDatabase", "textbookqueryByAuthorizeList 错误");
			}
		} catch (Exception ex) {
			LogTag.i("DPSSQLiteDatabase", "textbookqueryByAuthorizeList 错误"+ex.getMessage());
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return textBooks;
	}

	public ArrayList<TextBook> getTextBookByDiscipline(String userid, String classroomID, String orgUserID, String discipline) {
		// Keeps books of the given discipline authorized by a row with is_delete other than 2
		// whose book_type is 2, 5 or 7, or whose book_type is non-zero and user_id equals userid.
		// discipline and userid bind to the two placeholders in that order.
		String SQLString = "select * from textbook where discipline=? and textbook_id in ( select uuid from authorize where is_delete<>2 and (book_type in (2,5,7) or ( book_type<>0 and user_id=?)))";
		return getTextbookWithSql(SQLString, new String[] { discipline, userid });
	}
	
	private ArrayList<TextBook> getTextbookWithSql(String SQLString){
		return getTextbookWithSql(SQLString, null);
	}

	/**
	 * Binds selectionArgs to the ? markers in order and maps every row. The result is never null:
	 * it is empty when no row matches or the query throws.
	 */
	private ArrayList<TextBook> getTextbookWithSql(String SQLString, String[] selectionArgs){
		ArrayList<TextBook> arraylist = new ArrayList<TextBook>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					arraylist.add(getBookByCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			LogTag.error("DPSSQLiteDatabase","查询 SQL语句："+SQLString+" 出错!");
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arraylist;
	}

	public ArrayList<TextBook> getAllTextBooksForCloud(String userid, String classroomID, String orgUserID){
		// Uses the same authorize filter as getTextBookByDiscipline with no discipline condition,
		// so userid is the only bound argument.
		String SQLString = "select * from textbook where textbook_id in ( select uuid from authorize where is_delete<>2 and (book_type in (2,5,7) or ( book_type<>0 and user_id=?)))";
		return getTextbookWithSql(SQLString, new String[] { userid });
	}
	
	public ArrayList<TextBook> getTextbookByBookGroupID(String userID,String orgUserID,int groupID){
		// groupID is inlined as a number, for example 4 gives groupid=4. Only finished and
		// decompressed books pass, under a different authorize filter: is_delete other than 1 and
		// book_type 0, 2 or 5, or the row belongs to userID.
		String SQLString = "select * from textbook where decompressed=1 and finished=1 and groupid=" + groupID + " and textbook_id in ( select uuid from authorize where is_delete<>1 and (book_type in(0,2,5) or user_id=?))";
		return getTextbookWithSql(SQLString, new String[] { userID });
	}

	/**
	 * Reads each field by column name from the cursor's current row, so the caller must have
	 * positioned the cursor. getColumnIndexOrThrow throws IllegalArgumentException when a column
	 * is missing, and the callers' catch blocks turn that into a logged failure.
	 */
	private TextBook getBookByCursor(Cursor cursor){
		TextBook textBook = new TextBook();
		textBook.setCoverName(cursor.getString(cursor
				.getColumnIndexOrThrow("cover_name")));
		textBook.setCoverUrl(cursor.getString(cursor
				.getColumnIndexOrThrow("cover_url")));
		textBook.setCoverLocal(cursor.getString(cursor
				.getColumnIndexOrThrow("cover_local")));
		// The description is read from column "decription", the same name
		// getContentValuesByTextBook writes; the two must stay in step.
		textBook.setDescription(cursor.getString(cursor
				.getColumnIndexOrThrow("decription")));
		textBook.setFileUrl(cursor.getString(cursor
				.getColumnIndexOrThrow("file_url")));
		// finished is read as a short and decompressed as an int, matching the types the write
		// side puts.
		textBook.setFinish(cursor.getShort(cursor
				.getColumnIndexOrThrow("finished")));
		textBook.setTextBookId(cursor.getString(cursor
				.getColumnIndexOrThrow("textbook_id")));
		textBook.setTextBookName(cursor.getString(cursor
				.getColumnIndexOrThrow("textbook_name")));
		textBook.setDiscipline(cursor.getString(cursor
				.getColumnIndexOrThrow("discipline")));
		textBook.setHasDeCompressed(cursor
				.getInt(cursor.getColumnIndexOrThrow("decompressed")));
		textBook.setNetDiskPath(cursor.getString(cursor
				.getColumnIndexOrThrow("netdiskpath")));
		
		textBook.setLocalBookName(cursor.getString(cursor
				.getColumnIndexOrThrow("local_book_name")));
		textBook.setGrade(cursor.getInt(cursor
				.getColumnIndexOrThrow("grade")));
		textBook.setTerm(cursor.getInt(cursor
				.getColumnIndexOrThrow("term")));
		
		
		textBook.setAuthor(cursor.getString(cursor
				.getColumnIndexOrThrow("author")));
		textBook.setPublisher(cursor.getString(cursor
				.getColumnIndexOrThrow("publisher")));
		textBook.setAuthor(cursor.getString(cursor
				.getColumnIndexOrThrow("author")));
		textBook.setVersion(cursor.getString(cursor
				.getColumnIndexOrThrow("version")));
		textBook.setLocalBookName(cursor.getString(cursor
				.getColumnIndexOrThrow("local_book_name")));
		textBook.setGroupid(cursor.getInt(cursor
				.getColumnIndexOrThrow("groupid")));
		return textBook;
	}

	/**
	 * Builds values for every metadata column, including date, which getBookByCursor does not read
	 * back. Only type 0 adds finished and decompressed, which keeps updates from touching that
	 * state.
	 */
	private ContentValues getContentValuesByTextBook(TextBook textBook,int type){
		ContentValues values = new ContentValues();
		values.put("textbook_id",textBook.getTextBookId());
		values.put("cover_name",textBook.getCoverName());
		values.put("cover_url",textBook.getCoverUrl());
		values.put("cover_local",textBook.getCoverLocal());
		values.put("date",textBook.getTime());
		values.put("decription", textBook.getDescription());
		values.put("file_url", textBook.getFileUrl());
		values.put("textbook_name", textBook.getTextBookName());
		values.put("discipline", textBook.getDiscipline());
		values.put("netdiskpath", textBook.getNetDiskPath());
		values.put("grade", textBook.getGrade());
		values.put("term", textBook.getTerm());
		values.put("author", textBook.getAuthor());
		values.put("publisher", textBook.getPublisher());
		values.put("version", textBook.getVersion());
		values.put("local_book_name", textBook.getLocalBookName());
		values.put("groupid", textBook.getGroupid());
		if (type == 0) {
			values.put("finished", (short) textBook.getFinish());
			values.put("decompressed", textBook.getHasDeCompressed());
		}
		return values;
	}
	
	public String getSyncTextBookLocalName(String textBookID,String userID){
		// Returns local_book_name only when the row has decompressed=1 and at least one authorize
		// row has this uuid and user with is_delete=0. textBookID is bound twice to fill the first
		// two placeholders, then userID; otherwise the result is null.
		String SQLString = "select local_book_name from textbook where textbook_id=? and decompressed=1 and (select count(*) from authorize where uuid=? and user_id=? and is_delete=0)>0";
		String mBookName = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { textBookID, textBookID, userID });
			if (cursor != null && cursor.moveToFirst()) {
				mBookName = cursor.getString(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			LogTag.i("DPSSQLiteDatabase","getSyncTextBookLocalName 出错！");
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return mBookName;
	}
	
	public ArrayList<TextBook> getSearchBooksForLocal(String userid, String tag,String classroomID, String orgUserID) {
		// The tag is wrapped in % for a substring LIKE, so "math" becomes "%math%". Local search
		// also requires finished=1 and decompressed=1 and uses the is_delete<>1 authorize filter.
		String SQLString="select * from textbook where finished=1 and decompressed=1 and textbook_name like ? and textbook_id in"+ " ( select uuid from authorize where is_delete<>1 and (book_type in(0,2,5) or user_id=?))";
		return getTextbookWithSql(SQLString, new String[] { "%" + tag + "%", userid });
	}
	
	public ArrayList<TextBook> getSearchBooksForCloud(String userid, String tag, String orgUserID) {
		// Cloud search has no finished or decompressed condition and uses the same authorize
		// filter as getAllTextBooksForCloud.
		String SQLString = "select * from textbook where textbook_name like ? and textbook_id in ( select uuid from authorize where is_delete<>2 and (book_type in (2,5,7) or ( book_type<>0 and user_id=?)))";
		return getTextbookWithSql(SQLString, new String[] { "%" + tag + "%", userid });
	}

	// Doubles single quotes so the text can sit inside a quoted SQL literal
	private static String escapeSqlLiteral(String text) {
		return text == null ? null : text.replace("'", "''");
	}
	
	public void updateTextBookColumnItem(String columnName, String value,String bookID)
	{
		// value is escaped and inlined as a quoted literal, while bookID is bound. columnName is
		// inserted as given, so it has to name a textbook column. Failures are only logged and
		// never reach the caller.
		String SQLString = "update textbook set " + columnName + "='" + escapeSqlLiteral(value) + "' where textbook_id=?";
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(SQLString, new Object[] { bookID });
		} catch (Exception ex) {
			Log.e("DPSSQLiteDatabase","更新数据库教材信息失败:" + columnName + "=" + value);
			ex.printStackTrace();
		}
	}
	
	public void updateTextBookColumnItem(String columnName, int value,String bookID)
	{
		// The int overload inlines the number without quotes: ("grade", 3, id) runs update
		// textbook set grade=3 where textbook_id=?.
		String SQLString = "update textbook set " + columnName + "=" + value + " where textbook_id=?";
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(SQLString, new Object[] { bookID });
		} catch (Exception ex) {
			Log.e("DPSSQLiteDatabase","更新数据库教材信息失败:" + columnName + "=" + value);
			ex.printStackTrace();
		}
	}
	
	public void deleteLocalImportBookById( String bookID)
	{
		// Removes the whole row, unlike deleteTextBook, which only clears the state flags.
		String SQLString = "delete from textbook where textbook_id=?";
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(SQLString, new Object[] { bookID });
		} catch (Exception ex) {
			LogTag.error("DPSSQLiteDatabase", "deleteBookById 出错！");
			ex.printStackTrace();
		}
	}
	
	public String getBookLocalPath(String bookID){
		String SQLString = "select local_book_name from textbook where textbook_id=?";
		String mBookName = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { bookID });
			if (cursor != null && cursor.moveToFirst()) {
				// Joins the fixed downloads directory and the stored local_book_name with the
				// platform separator. The result is null when no row has that id.
				mBookName ="/mnt/sdcard/FounderClass/downloads"+File.separator+cursor.getString(0);
			}
		} catch (Exception ex) {
			LogTag.error("DPSSQLiteDatabase","getBookLocalPath 出错！");
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return mBookName;
	}
	
	public void removeDownloadFinish()
	{
		// Affects every book, not one id: rows marked finished but not decompressed go back to
		// finished=0.
		String SQLString = "update textbook set finished=0 where finished = 1 and decompressed = 0";
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(SQLString);
		} catch (Exception ex) {
			Log.e("DPSSQLiteDatabase","更新数据库教材信息失败:removeDownloadFinish()");
			ex.printStackTrace();
		}
	}
	
	public void deleteBookById( String bookID)
	{
		// Runs the same row delete as deleteLocalImportBookById.
		String SQLString = "delete from textbook where textbook_id=?";
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(SQLString, new Object[] { bookID });
		} catch (Exception ex) {
			LogTag.error("DPSSQLiteDatabase", "deleteBookById 出错！");
			ex.printStackTrace();
		}
	}
	public void removeGroupId(int groupId)
	{
		// Sends every book in the group back to groupid 0, with groupId inlined as a number.
		String SQLString="update textbook set groupid=0 where groupid="+groupId;
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL(SQLString);
		}catch(Exception ex)
		{
			ex.printStackTrace();
			LogTag.error("DPSSQLiteDatabase", "removeGroupId");
		}
	}
	
	public void updateGroupId(String bookID,int groudID){
		// groudID is inlined as a number and bookID is bound, so only that one book moves to the
		// new group.
		String SQLString="update textbook set groupid="+groudID+" where textbook_id=?";
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL(SQLString, new Object[] { bookID });
		}catch(Exception ex)
		{
			ex.printStackTrace();
			LogTag.error("DPSSQLiteDatabase", "updateGroupId 教材挪到其他的分组中");
		}
	}
		
}
