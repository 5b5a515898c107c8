/*
 * Queries and edits the t_glossary word table through handles inherited from DPSSQLiteDatabase.
 * The main read builds a display list for one book. It counts words per category, then walks the
 * book's words in lowercase order and puts a header Word before each category's run.
 * getPositionInOrder computes an index in that kind of list by adding distinct categories to
 * words. Other methods insert, update and delete single words by glossary_id, test whether a value
 * exists and return prefix matches. Failures are logged and turned into default results: 0, an
 * empty list, false, -1 or null.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.entity.word.Word;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class GlossarySQLiteDatabase extends DPSSQLiteDatabase {

	public GlossarySQLiteDatabase(Context aContext) {
		super(aContext);
	}

	/**
	 * 返回值表示一共有多少个字母（类别）
	 * 
	 * @param bookId
	 * @return
	 */
	public int getLetterCategoryCount(String bookId) {
		int letterCategoryCount = 0;
		Cursor cursorLetter = null;
		try {
			// 统计有多少个字母大类
			String SQLlETTERString = "SELECT COUNT(category)FROM t_glossary"
					+ " WHERE bookid=? GROUP BY category"
					+ " ORDER BY category ASC";
			// With GROUP BY there is one result row per distinct category of the book, so the row
			// count, not the COUNT value, is the number of categories; words under A, B and D give
			// 3.
			cursorLetter = getReadableDatabase().rawQuery(SQLlETTERString, new String[] { String.valueOf(bookId) });
			if (cursorLetter != null) {
				letterCategoryCount = cursorLetter.getCount();
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "查询字母类别的数目失败！");
		} finally{
			if(cursorLetter!=null){
				cursorLetter.close();
			}
		}
		return letterCategoryCount;
	}

	/**
	 * 返回该书的单词列表，每个字母类别前插入一个类别条目
	 * 
	 * @param bookID
	 * @param userID
	 * @return
	 */
	public List<Word> getWordsByBookNameAndUser(String bookID, String userID) {
		List<Word> mTargetWords = new ArrayList<Word>();
		Cursor cursorLetter = null;
		Cursor cursorWord = null;

		try {
			// 统计有多少个字母大类
			String SQLlETTERString = "SELECT COUNT(category)FROM t_glossary"
					+ " WHERE bookid=? GROUP BY category"
					+ " ORDER BY category ASC";
			cursorLetter = getReadableDatabase().rawQuery(SQLlETTERString, new String[] { String.valueOf(bookID) });

			// 按单词排序查询该书的所有单词
			String SQLWordString = "SELECT * FROM t_glossary WHERE bookid=? ORDER BY LOWER(value) ASC";
			cursorWord = getReadableDatabase().rawQuery(SQLWordString, new String[] { String.valueOf(bookID) });
			
			// Both cursors need a first row; a book with no words returns an empty list.
			if (cursorLetter != null && cursorLetter.moveToFirst() && cursorWord!=null&&cursorWord.moveToFirst()) {
				do {
					// 获取Cursor的第一列 字母的数目，每个字母下有多少个词
					int letterStringFlag = cursorLetter.getInt(0);
					
					for (int i =0; i < letterStringFlag; i++) {
												
						Word word = new Word();
						String category = cursorWord.getString(cursorWord.getColumnIndexOrThrow("category"));
						// Only the first character of the stored category is kept.
						word.setCategory(category.charAt(0));
						// One header entry is added before the first word of each category,
						// carrying that category's word count as categoryNo.
						if (i == 0) {
							Word categoryWord = new Word();
							categoryWord.setCategory(word.getCategory());
							categoryWord.setIsCategory(true);
							categoryWord.setCategoryNo(letterStringFlag);
							mTargetWords.add(categoryWord);
						}

						boolean isCustom = false;
						if (cursorWord.getShort(cursorWord.getColumnIndexOrThrow("is_custom")) == 1) {
							isCustom = true;
						}
						word.setCustom(isCustom);
						
						// A custom word can be deleted only by the user whose id is stored with
						// it; built-in words never can.
						if(isCustom){
							String wordUserID = cursorWord.getString(cursorWord.getColumnIndexOrThrow("user_id"));
							word.setAllowDelete(userID.equals(wordUserID));
						}else{
							word.setAllowDelete(false);
						}
						
						word.setBookID(bookID);
						word.setId(cursorWord.getInt(cursorWord.getColumnIndexOrThrow("glossary_id")));
						word.setValue(cursorWord.getString(cursorWord.getColumnIndexOrThrow("value")));
						word.setIsCategory(false);
						word.setDefinitionURL(cursorWord.getString(cursorWord.getColumnIndexOrThrow("definition_url")));
						mTargetWords.add(word);
						// The word cursor is advanced here by hand because the loops are driven by
						// the category counts, not by cursorWord.
						cursorWord.moveToNext();
					}					
				} while (cursorLetter.moveToNext());
			}
		} catch (Exception e) {
			// Words and headers added before a failure stay in the returned list.
			LogTag.i("DPSSQLiteDatabase", "查询单词表失败！");
		} finally {
			if (cursorLetter != null) {
				cursorLetter.close();
			}
			if (cursorWord != null) {
				cursorWord.close();
			}
		}
		return mTargetWords;
	}

	public boolean deleteWord(int wordID) {
		boolean deleteWordResult = false;
		// The int id is placed in the SQL text; the result is true once the statement runs, even
		// if no row had that id.
		String SQLString = " DELETE  FROM t_glossary WHERE glossary_id="
				+ wordID;
		try {
			getWritableDatabase().execSQL(SQLString);
			deleteWordResult = true;
		} catch (SQLException e) {
			LogTag.i("DPSSQLiteDatabase", "删除单词失败！");
		}
		return deleteWordResult;
	}

	public int updateWord(Word word) {
		int updateWordResult = -1;

		ContentValues values = new ContentValues();
		// Concatenating with "" turns the char into a String so it can be uppercased, e.g. 'a' is
		// stored as "A"; insertWord does the same.
		values.put("category", (word.getCategory() + "").toUpperCase());
		values.put("value", word.getValue());
		values.put("definition_url", word.getDefinitionURL());
		try {
			// Returns the number of rows updated, 0 when no row has this id, or -1 if an exception
			// was caught.
			updateWordResult = getWritableDatabase().update(
					"t_glossary", values,
					"glossary_id=" + word.getId(), null);
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "更新单词失败！");
		}
		return updateWordResult;
	}

	public long insertWord(Word word) {
		ContentValues values = new ContentValues();
		// Booleans put into ContentValues are stored by SQLite as 1 or 0, which is the value
		// getWordsByBookNameAndUser tests is_custom against.
		values.put("allowdelete", word.isAllowDelete());
		values.put("bookid", word.getBookID());
		values.put("category", (word.getCategory() + "").toUpperCase());
		values.put("is_custom", word.isCustom());
		values.put("definition_url", word.getDefinitionURL());
		values.put("user_id", word.getUserID());
		values.put("value", word.getValue());

		long rc = -1;
		try {
			// Holds the new rowid, or -1 when insert fails or throws.
			rc = getWritableDatabase().insert("t_glossary", null,
					values);
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "插入单词失败！" + e.getMessage());
		}

		return rc;
	}
	
	/**
	 * 判断词汇是否存在
	 * @param wordValue
	 * @return
	 */
	public boolean judgeWordExist(String wordValue){
		boolean result = false;
		Cursor cursor = null;
		// Matches the exact value across all books, with SQLite's default case-sensitive
		// comparison.
		String SQLString = "SELECT count(*) FROM t_glossary WHERE value=?";
				
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(wordValue) });
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "judgeWordExist 出错！");
			e.printStackTrace();
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return result;
	}
	
	public String[] getSuggestQuery(String searchValue) {
		// The ? || '%' makes the argument a prefix pattern, and lower() is applied to both sides,
		// so "ab" matches "Abc" and "abd"; a % or _ typed in the search acts as a wildcard.
		String SQLString = "select value from t_glossary"
				+ " where lower(value) like lower(? || '%')"
				+ " order by lower(value)";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(searchValue) });
			if(cursor!=null&&cursor.moveToFirst()){
				// The array is sized from getCount before the loop, so each row fills one slot in
				// sorted order.
				String suggestStrings[] = new String[cursor.getCount()];
				int index = 0;
				do{
					suggestStrings[index] = cursor.getString(0);
					index++;
				}while(cursor.moveToNext());
				return suggestStrings;
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "查询建议单词集合失败！");
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		// Null, not an empty array, is returned when nothing matches or the query fails.
		return null;
	}
	
	
	/**
	 * 取出当前词条在单词库中的位置（含字母类别条目）
	 * @param wordValue
	 * @return
	 */
	public int getPositionInOrder(String wordValue){
		int position = -1;
		Cursor cursor = null;
		// Adds the number of distinct categories to the number of words whose lowercase value
		// sorts at or before wordValue, over all books; apple, bee and cat under A, B and C with
		// "bee" give 2 + 2 = 4, the 1-based position of bee in A-header, apple, B-header, bee.
		String SQLString = " SELECT COUNT(DISTINCT category)"+"+"+"COUNT(*) FROM t_glossary"
                +" WHERE "+" LOWER(value)<=LOWER(?)"
                +" ORDER BY category ASC";
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(wordValue) });
			if(cursor!=null&&cursor.moveToFirst()){
				int dbFlag = cursor.getInt(0);
				// A sum of 0 means no word sorts at or before the value, and the result is then
				// left at -1.
				if(dbFlag>0){
					position = dbFlag;
				}				
			}
		} catch (Exception e) {
			LogTag.i("DPSSQLiteDatabase", "getPositionInOrder 位置查询失败:"+e.getMessage());
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return position;
	}

}
