/*
 * Stores and reads Authorize records in the authorize table, where callers identify a row by the
 * pair uuid and user_id. Writes go through getContentValuesByE, whose operation type (1 insert, 2
 * plain update, 3 update that resets is_delete) decides whether is_delete is written. Reads go
 * through getEByCursor, and both mappers only touch the date columns when book_type is 3 or 6. The
 * is_delete column moves through states: deleteAuthorizeByUUID sets it to 1,
 * deleteLearnCenterDeleteAuthorise removes listed rows at 1 and marks listed rows at 0 as 2, and
 * deleteBookWhichNotInLC removes rows at 2. The list queries return an empty list when there are
 * no rows or an exception occurs, except query, which returns null.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.IDPSDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeSQLiteDatabase extends DBInterface implements IDPSDatabase<Authorize>
{
	public AuthorizeSQLiteDatabase(Context context)
	{
		super(context);
	}

	/**
	 * 组合该表主键（uuid、user_id） 返回查询数据库的where条件
	 * 
	 */
	@Override
	public String getPrimarykey(String... key)
	{
		// Needs at least two keys, or indexing key[1] throws. For example, ("b1", "u1") gives
		// uuid='b1' AND user_id = 'u1', with each value escaped by quote.
		return "uuid=" + quote(key[0]) + " AND user_id = " + quote(key[1]);
	}

	private static String quote(String value)
	{
		// String.valueOf turns a null argument into the text null, so the result is the string
		// 'null' and never SQL NULL. sqlEscapeString wraps the value in single quotes and doubles
		// any quote inside it, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public boolean isExist(String key)
	{
		// Callers in this class pass the where clause built by getPrimarykey here, not a bare id.
		return super.isExists("authorize", key);
	}

	@Override
	public boolean insert(Authorize e)
	{
		// Operation type 1 makes the entity's own is_delete value go into the new row.
		return super.insert("authorize", getContentValuesByE(e, 1));
	}

	public boolean updateGeneralKey(String keyValue, String institutionalUser_id)
	{
		boolean result;
		// This changes every row for that institution user, whatever its uuid or user_id. A null
		// argument is bound as the text null.
		String sql = "update authorize set generalkey=? where institutionalUser_id=?";
		try
		{
			getWritableDatabase().execSQL(sql,
				new Object[] { String.valueOf(keyValue), String.valueOf(institutionalUser_id) });
			// Failures are reported through the false return instead of an exception.
			result = true;
		} catch (Exception e)
		{
			e.printStackTrace();
			result = false;
			LogTag.error("DPSSQLiteDatabase", "");
		}
		return result;
	}

	@Override
	public boolean update(Authorize e)
	{
		// Operation type 2 leaves the stored is_delete unchanged, and the row is chosen by the
		// entity's uuid and user_id.
		return super.update("authorize", getContentValuesByE(e, 2),
			getPrimarykey(e.getUuid(), e.getUser_id()));
	}

	/**
	 * 更新数据，同时把该表数据的is_delete置回0
	 * 
	 */
	public boolean updateForDeletedLearnCenterBook(Authorize e)
	{
		// Operation type 3 writes is_delete as 0, so a row that was marked deleted becomes visible
		// again to queryForBookShelf.
		return super.update("authorize", getContentValuesByE(e, 3),
			getPrimarykey(e.getUuid(), e.getUser_id()));
	}

	@Override
	public boolean insertOrUpdate(Authorize e)
	{
		boolean falg = false;
		try
		{
			// Checks for the row first, then inserts or updates. Any exception is swallowed and
			// the method returns false.
			if (!isExist(getPrimarykey(e.getUuid(), e.getUser_id())))
				falg = insert(e);
			else
				falg = update(e);
		} catch (Exception e1)
		{
		}
		return falg;

	}

	/**
	 * 插入或更新数据，已存在时更新并把该表数据的is_delete置回0
	 * 
	 */
	public boolean insertOrUpdateForDeletedLearnCenterBook(Authorize e)
	{
		boolean falg = false;
		try
		{
			// A new row keeps the entity's is_delete value, while an existing row is updated with
			// is_delete forced back to 0.
			if (!isExist(getPrimarykey(e.getUuid(), e.getUser_id())))
				falg = insert(e);
			else
				falg = updateForDeletedLearnCenterBook(e);
		} catch (Exception e1)
		{
		}
		return falg;
	}

	@Override
	public boolean batch(List<Authorize> list, int opratorType)
	{

		return false;
	}

	@Override
	public ContentValues getContentValuesByE(Authorize authorize, int opratorType)
	{
		ContentValues values = new ContentValues();
		values.put("uuid", authorize.getUuid());
		values.put("user_id", authorize.getUser_id());
		values.put("institutionalUser_id", authorize.getInstitutionalUser_id());
		values.put("generalkey", authorize.getGeneralkey());
		int book_type = authorize.getBook_type();
		values.put("book_type", book_type);
		// The date columns are only put for book_type 3 or 6. For other types, an update leaves
		// those stored columns as they were and an insert does not set them.
		if (3 == book_type || 6 == book_type)
		{
			values.put("use_time", authorize.getUse_time());
			values.put("begin_date", authorize.getBegin_date());
			values.put("can_active_date", authorize.getCan_active_date());
			values.put("end_date", authorize.getEnd_date());
			values.put("end_date_extend", authorize.getEnd_date_extend());
		}

		values.put("main_xml", authorize.getMain_xml());

		values.put("class_room_id", authorize.getClass_room_id());

		// 新增时写入实体的is_delete，类型3时置为0， 别的操作则不改变is_delete的值
		if (1 == opratorType)
		{
			values.put("is_delete", authorize.getIs_delete());
		} else if (3 == opratorType)
		{
			values.put("is_delete", 0);
		}

		return values;
	}

	@Override
	public Authorize getEByCursor(Cursor cursor)
	{
		Authorize authorize = new Authorize();
		authorize.setUuid(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
		authorize.setUser_id(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
		authorize.setInstitutionalUser_id(cursor.getString(cursor.getColumnIndexOrThrow("institutionalUser_id")));

		authorize.setMain_xml(cursor.getString(cursor.getColumnIndexOrThrow("main_xml")));
		authorize.setClass_room_id(cursor.getString(cursor.getColumnIndexOrThrow("class_room_id")));
		authorize.setGeneralkey(cursor.getString(cursor.getColumnIndexOrThrow("generalkey")));

		// book_type is read before the date fields because it decides whether they are read. For
		// other types the entity keeps its default date values.
		int book_type = cursor.getInt(cursor.getColumnIndexOrThrow("book_type"));
		authorize.setBook_type(book_type);

		authorize.setIs_delete(cursor.getInt(cursor.getColumnIndexOrThrow("is_delete")));

		if (3 == book_type || 6 == book_type)
		{
			authorize.setUse_time(cursor.getString(cursor.getColumnIndexOrThrow("use_time")));

			authorize.setBegin_date(cursor.getLong(cursor.getColumnIndexOrThrow("begin_date")));

			authorize.setCan_active_date(cursor.getLong(cursor.getColumnIndexOrThrow("can_active_date")));

			authorize.setEnd_date(cursor.getLong(cursor.getColumnIndexOrThrow("end_date")));

			authorize.setEnd_date_extend(cursor.getLong(cursor.getColumnIndexOrThrow("end_date_extend")));
		}

		return authorize;
	}

	/**
	 * 根据不同条件在授权表中进行查询
	 */
	public List<Authorize> query(String where)
	{
		Cursor cursor = null;
		List<Authorize> bookCers = new ArrayList<Authorize>();
		try
		{
			// The where text is passed through as it stands, so callers must build and escape it
			// themselves.
			cursor = super.query("authorize", null, where);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					bookCers.add(getEByCursor(cursor));
				} while (cursor.moveToNext());
			} else
			{
				LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 不存在对应的信息");
				// Returns null rather than an empty list when nothing matches, so callers must
				// check for null.
				return null;
			}
		} catch (Exception e)
		{
			LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 出错：" + e.getMessage());
			return null;
		}

		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return bookCers;
	}

	/**
	 * 查询书架上显示的未删除授权
	 * 
	 * @param userID
	 * @param classid
	 * @param iid
	 * @return
	 */
	public ArrayList<Authorize> queryForBookShelf(String userID, String classid, String iid)
	{
		ArrayList<Authorize> bookCers = new ArrayList<Authorize>();
		Cursor cursor = null;
		try
		{

			/*
			 * userID 代表当前的登陆用户ID classid 代表当前的班级id iid 代表当前的机构id
			 * 
			 * 结论：授权所属的用户==当前登陆的用户，且用户所属的班级== 班级id且用户所属的机构号==iid 或者 授权所属的用户==当前登陆的用户，且用户所属的机构号<>
			 * iid
			 */
			String sql = "(is_delete=0) AND ((user_id=" + quote(userID) + " AND class_room_id=" + quote(classid)
				+ " AND institutionalUser_id=" + quote(iid) + ") OR (user_id=" + quote(userID)
				+ " AND institutionalUser_id<>" + quote(iid) + "))";
			// Only rows with is_delete 0 qualify. For example, with userID u1, classid c1 and iid
			// i1, this matches u1's rows in class c1 of institution i1, plus u1's rows of any
			// other institution whatever their class. Rows whose institutionalUser_id is NULL fail
			// the <> test in SQL and are not returned.
			cursor = super.query("authorize", null, sql);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					bookCers.add(getEByCursor(cursor));
				} while (cursor.moveToNext());
			} else
			{
				LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 不存在" + userID + "的信息");
				return bookCers;
			}
		} catch (Exception e)
		{
			LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 出错：" + e.getMessage());
			return bookCers;
		}

		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return bookCers;
	}

	/**
	 * 查询属于userID或book_type为5、2的授权信息
	 */
	public ArrayList<Authorize> queryForEmpowerView(String userID, String classid, String iid)
	{
		Cursor cursor = null;
		ArrayList<Authorize> bookCers = new ArrayList<Authorize>();
		try
		{
			String sql = "user_id=" + quote(userID) + " or book_type in (5,2)";
			// Returns the user's rows plus rows of book_type 5 or 2 belonging to any user.
			// is_delete is not checked, so rows marked deleted are included.
			cursor = super.query("authorize", null, sql);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					bookCers.add(getEByCursor(cursor));
				} while (cursor.moveToNext());
			} else
			{
				LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 不存在" + userID + "的信息");
				return bookCers;
			}
		} catch (Exception e)
		{
			LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 出错：" + e.getMessage());
			return bookCers;
		}

		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return bookCers;
	}

	/**
	 * 查询当前用户授权图书的uuid列表
	 */
	public ArrayList<String> queryUuidsForEmpowerView(String userID, String classid, String iid)
	{
		Cursor cursor = null;
		ArrayList<String> uuids = new ArrayList<String>();
		try
		{
			/*
			 * userID 代表当前的登陆用户ID classid 代表当前的班级id iid 代表当前的机构id
			 * 
			 * 结论：授权所属的用户==当前登陆的用户，且用户所属的班级== 班级id且用户所属的机构号==iid 或者 授权所属的用户==当前登陆的用户，且用户所属的机构号<>
			 * iid
			 */
			String sql = "(user_id=" + quote(userID) + " AND class_room_id=" + quote(classid)
				+ " AND institutionalUser_id=" + quote(iid) + ") OR (user_id=" + quote(userID)
				+ " AND institutionalUser_id<>" + quote(iid) + ")";
			// Uses the same user, class and institution condition as queryForBookShelf but without
			// the is_delete filter, so uuids of rows marked deleted are also returned.
			cursor = super.query("authorize", null, sql);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					uuids.add(cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
				} while (cursor.moveToNext());
			} else
			{
				LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 不存在" + userID + "的信息");
				return uuids;
			}
		} catch (Exception e)
		{
			LogTag.i("DPSSQLiteDatabase", "getBookCerInfoByID 出错：" + e.getMessage());
			return uuids;
		}

		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return uuids;
	}

	/**
	 * 根据uuid/users_id在授权表中更新is_delete
	 **/
	public boolean updateIsDelete(String uuid, String users_id, String end_date, int is_delete)
	{

		ContentValues values = new ContentValues();

		// Only is_delete is written, and the row is selected by uuid and users_id.
		values.put("is_delete", is_delete);

		return super.update("authorize", values, getPrimarykey(uuid, users_id));
	}

	public boolean updateIsDelete(Authorize a)
	{
		// Forwards the entity's uuid, user_id and is_delete.
		return updateIsDelete(a.getUuid(), a.getUser_id(), a.getUse_time(), a.getIs_delete());

	}

	/**
	 * 根据uuid/user_id在授权表中更新信息
	 **/
	public boolean bringBookBack(String uuid, String user_id, String institutionalUser_id, String end_date,
		int is_delete, String main_xml, String generalkey, String class_room_id, int book_type)
	{

		// Overwrites these six columns and leaves the date columns and use_time as stored.
		ContentValues values = new ContentValues();
		values.put("generalkey", generalkey);
		values.put("is_delete", is_delete);
		values.put("main_xml", main_xml);
		values.put("institutionalUser_id", institutionalUser_id);
		values.put("class_room_id", class_room_id);
		values.put("book_type", book_type);
		return super.update("authorize", values, getPrimarykey(uuid, user_id));
	}

	/**
	 * 根据userID和uuid查询Authorize表的信息
	 * 
	 * @param user_id
	 * @param uuid
	 * @return 对应的Authorize信息，如果没有则返回null
	 */
	public synchronized Authorize getAuthorizeByUserIDAndUUID(String user_id, String uuid)
	{
		Cursor cursor = null;
		Authorize Autho = null;
		try
		{
			// book_type为0、2、5、7的授权不限定用户也能查询到
			String sql = "select * from authorize where uuid=? and (user_id=? or book_type in (0,2,5,7))";
			// When more than one row matches, for instance the user's own row and a type 5 row of
			// another user, only the first row the cursor returns is mapped. There is no ORDER BY,
			// so which row comes first is not fixed. The method is synchronized on this instance.
			cursor = getWritableDatabase().rawQuery(sql,
				new String[] { String.valueOf(uuid), String.valueOf(user_id) });
			if (cursor != null && cursor.moveToFirst())
			{
				Autho = getEByCursor(cursor);
			} else
			{
				LogTag.i("DPSSQLiteDatabase", "getAuthorizeBuUserIDAndUUID 不存在" + user_id + "的信息");
				return Autho;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			LogTag.i("DPSSQLiteDatabase", "getAuthorizeBuUserIDAndUUID 出错：" + e.getMessage());
			return Autho;
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		return Autho;
	}

	/**
	 * 根据uuid查询Authorize表的信息
	 * 
	 * @param uuid
	 * @return 对应的Authorize信息，如果没有则返回null
	 */
	public synchronized Authorize getAuthorizeByUUID(String uuid)
	{
		Cursor cursor = null;
		Authorize Autho = null;
		try
		{
			String sql = "select * from authorize where uuid=?";
			// If several users have a row for this uuid, the first row returned is used, whichever
			// user it belongs to.
			cursor = getWritableDatabase().rawQuery(sql, new String[] { String.valueOf(uuid) });
			if (cursor != null && cursor.moveToFirst())
			{
				Autho = getEByCursor(cursor);
			} else
			{
				LogTag.i("DPSSQLiteDatabase", "getAuthorizeBuUserIDAndUUID 不存在" + uuid + "的信息");
				return Autho;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			LogTag.i("DPSSQLiteDatabase", "getAuthorizeBuUserIDAndUUID 出错：" + e.getMessage());
			return Autho;
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		return Autho;
	}

	/**
	 * 删除授权表中的全部数据
	 */
	public void deleteAllInfo()
	{
		// Removes every row, for all users and all is_delete states.
		String SQLString = "DELETE FROM authorize";
		getWritableDatabase().execSQL(SQLString);
	}

	/**
	 * 
	 * 把指定条件的授权信息标记为已删除
	 */
	public int deleteAuthorizeByUUID(String bookID, String userID)
	{
		// Returns the number of rows changed: 0 if none match and -1 if an exception occurs. Rows
		// with book_type 0 are excluded, and so are rows already at is_delete 2, which are
		// therefore never moved back to 1.
		int result = -1;
		ContentValues values = new ContentValues();
		values.put("is_delete", 1);
		try
		{
			result = getWritableDatabase().update(
				"authorize",
				values,
				"uuid=? and user_id=? and book_type<>0 and is_delete <>2",
				new String[] { String.valueOf(bookID), String.valueOf(userID) });

		} catch (Exception e)
		{
			LogTag.error("DPSSQLiteDatabase", "deleteBookByUUID 出错");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * 删除指定条件的授权信息
	 */
	public int deleteAuthorizeByBookId(String bookID)
	{
		int result = -1;
		try
		{
			// Physically removes the rows for this uuid for every user and every is_delete state.
			// Returns -1 if an exception occurs.
			result = getWritableDatabase().delete("authorize", "uuid=?", new String[] { String.valueOf(bookID) });

		} catch (Exception e)
		{
			LogTag.error("DPSSQLiteDatabase", "deleteBookByUUID 出错");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除已从学习中心删除（is_delete为2）的非本地导入授权
	 * 
	 */
	public boolean deleteBookWhichNotInLC(String book_id, String user_id)
	{
		boolean result = false;
		try
		{
			int rowNum = getWritableDatabase().delete(
				"authorize",
				"is_delete =2 and uuid=? and "
					+ "user_id=?"

					// 本地导入 不能删除
					+ " and book_type<>0", new String[] { String.valueOf(book_id), String.valueOf(user_id) });
			// Returns true only when at least one row was removed.
			if (rowNum > 0)
			{
				result = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			LogTag.error("DPSSQLiteDatabase", "deleteBookWhichNotInLC");
		}

		return result;

	}

	/**
	 * 查询拥有该书非本地导入授权的用户数
	 */
	public int getUserCountForLinkedBook(String uuid)
	{
		int count = 0;
		Cursor cursor = null;
		// Counts each user once, however many rows they have. For example, rows (u1, type 1), (u1,
		// type 3) and (u2, type 0) give 1. A NULL user_id is not counted by count(DISTINCT).
		String sql = "select count(DISTINCT (user_id)) from authorize where uuid=? and book_type<>0";
		try
		{
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(uuid) });
			if (cursor != null && cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
		} catch (Exception e)
		{
			LogTag.error("DPSSQLiteDatabase", "TableAuthorize getUserCountForLinkedBook 出错！");
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	/**
	 * 当用户已经从本地导入的所有书中删除图书时，则需要把相应书的Authorize表中的数据删除
	 * 
	 */
	public boolean deleteAuthorizeForLocalImport(String book_id, String user_id)
	{
		boolean result = false;
		try
		{
			// Removes only book_type 0 rows for this user and uuid, whatever their is_delete
			// value. This is the counterpart of deleteBookWhichNotInLC, which skips those rows.
			int rowNum = getWritableDatabase().delete(
				"authorize",

				"uuid=? and "
				// 导入本地book_type为0
					+ "book_type =0 and " + "user_id=?",
				new String[] { String.valueOf(book_id), String.valueOf(user_id) });

			if (rowNum > 0)
			{
				result = true;
			}
		} catch (Exception e)
		{
			LogTag.error("DPSSQLiteDatabase", "deleteAuthorizeForLocalImport 出错了");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 物理删除已标记删除的授权，并把其余未删除的授权标记为从学习中心删除
	 * 
	 */
	public void deleteLearnCenterDeleteAuthorise(List<String> downLoadFinishBooks, String user_id)
	{
		String where = Formater.trimBatchSqlValue(downLoadFinishBooks);
		// Within the listed uuids for this user, rows at is_delete 1 are physically removed here.
		String sql = "delete  from authorize where uuid in ( " + where + " ) and user_id=? and is_delete = 1";
		getWritableDatabase().execSQL(sql, new Object[] { String.valueOf(user_id) });
		String where2 = Formater.trimBatchSqlValue(downLoadFinishBooks);
		ContentValues values = new ContentValues();
		values.put("is_delete", 2);
		// Rows still at 0 are then marked 2, and rows already at 2 are left alone. The user id is
		// escaped with quote here, while the delete above binds it as a parameter.
		super.update(
			"authorize",
			values,
			"uuid in ( " + where2 + " ) and user_id=" + quote(user_id) + " and is_delete = 0");

	}

	/**
	 * 根据uuids和用户userID删除Authorize表中的信息
	 * 
	 * @param unDownLoadFinishBooks
	 *            图书的ID
	 * @param user_id
	 *            用户ID
	 */
	public void deleteAuthorizeByUUIDs(List<String> unDownLoadFinishBooks, String user_id)
	{
		String where = Formater.trimBatchSqlValue(unDownLoadFinishBooks);
		// Removes this user's rows for the listed uuids, and also rows of those uuids whose
		// book_type is 7, whoever owns them.
		String sql = "delete  from authorize where uuid in ( " + where + " ) and (user_id=? or book_type='7')";
		getWritableDatabase().execSQL(sql, new Object[] { String.valueOf(user_id) });
	}

	public void deleteIndividualAuthorizeInfo(String user_id)
	{
		// Removes the user's rows of book_type 1, 3 and 6 and keeps the user's other types.
		String sql = "delete  from authorize where user_id=? and  book_type in (1,3,6)";
		getWritableDatabase().execSQL(sql, new Object[] { String.valueOf(user_id) });
	}

	/**
	 * 根据userID和book_type查询Authorize表的信息
	 * 
	 * 小于等于
	 * 
	 * @param userID
	 * @param book_type
	 * @return 对应的Authorize信息，如果没有则返回空列表
	 */
	public ArrayList<Authorize> queryByUseridAndBooktype(String userID, int book_type)
	{
		Cursor cursor = null;
		ArrayList<Authorize> bookCers = new ArrayList<Authorize>();
		try
		{
			// book_type is appended as a number. For example, 3 returns the user's rows of types 0
			// through 3 and any lower values, including rows marked deleted.
			String where = "user_id=" + quote(userID) + " and " + " book_type <= " + book_type;
			cursor = super.query("authorize", null, where);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					bookCers.add(getEByCursor(cursor));
				} while (cursor.moveToNext());
			} else
			{
				LogTag.i("DPSSQLiteDatabase", userID + "的信息");
				return bookCers;
			}
		} catch (Exception e)
		{
			LogTag.i("DPSSQLiteDatabase", "" + e.getMessage());
			return bookCers;
		}

		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return bookCers;
	}

	public ArrayList<Authorize> queryInstAuthorizes(String userID)
	{
		Cursor cursor = null;
		ArrayList<Authorize> bookCers = new ArrayList<Authorize>();
		try
		{
			// Matches types 1, 2, 3, 5 and 6 only, so types 0 and 7 are excluded. is_delete is not
			// checked.
			String where = "user_id=" + quote(userID) + " and " + " book_type in (1 , 2 , 3 , 5 , 6 ) ";
			cursor = super.query("authorize", null, where);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					bookCers.add(getEByCursor(cursor));
				} while (cursor.moveToNext());
			} else
			{
				LogTag.i("DPSSQLiteDatabase", userID + "的信息");
				return bookCers;
			}
		} catch (Exception e)
		{
			LogTag.i("DPSSQLiteDatabase", "" + e.getMessage());
			return bookCers;
		}

		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return bookCers;
	}

}
