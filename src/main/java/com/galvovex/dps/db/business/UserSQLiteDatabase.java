/*
 * Reads and writes the "user" table through the DBInterface helpers, converting between User
 * objects and rows with getContentValuesByUser and getUserByCursor. Single-user lookups, updates
 * and existence checks key on the id column through getPrimarykey, and insertOrUpdate chooses
 * update or insert from isExists. Institutional users are the rows with type=1. Read methods
 * differ in what they return when nothing is found: null, an empty list, a null list or an empty
 * string, so callers must check for the matching one.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 用户信息操作类
 */

public class UserSQLiteDatabase extends DBInterface {

	private static final String TAG = "UserSQLiteDatabase";

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public UserSQLiteDatabase(Context context) {
		super(context);
	}

	/*********************** 业务使用方法区 *******************************************/
	public String getPrimarykey(String userId) {
		// Builds a where clause with the id as an escaped SQL literal. For example, abc becomes
		// id='abc', and an embedded quote is doubled.
		return "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
	}

	/**
	 * 用户信息是否存在
	 * 
	 * @param userId
	 *            id
	 * @return boolean
	 */
	public boolean isExists(String userId) {
		return isExists("user", this.getPrimarykey(userId));
	}

	/**
	 * 判断机构用户是否存在
	 * 
	 * @param userID
	 * @param userName
	 * @return
	 */
	public boolean isInstitutionalUserExist(String userID, String userName) {
		boolean isExist = false;
		// count(*) always returns one row, so the user exists when that count is above zero. The
		// id and the name must both match, together with type=1. Errors are swallowed and give
		// false.
		String SQLString = "select count(*) from user where " + "id=?" + " and name" + "=?" + " and type=1";
		Cursor cursor = null;

		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(userID), String.valueOf(userName) });
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					isExist = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * 删除机构用户
	 * 
	 * @param userID
	 * @param userName
	 */
	public void deleteInstitutionalUser(String userID, String userName) {
		String SQLString = "delete from user where " + "id=?" + " and name" + "=?" + " and type=1";

		try {
			// Deletes only a row matching id, name and type=1. No row count is reported, and
			// failures are only logged.
			getWritableDatabase().execSQL(SQLString, new Object[] { String.valueOf(userID), String.valueOf(userName) });
		} catch (Exception e) {
			LogTag.error(TAG, "deleteInstitutionalUser");
			e.printStackTrace();
		}
	}

	/**
	 * 插入用户信息
	 * 
	 * @param value
	 * @return
	 */
	public boolean insert(ContentValues value) {
		return super.insert("user", value);
	}

	/**
	 * 插入用户信息
	 * 
	 * @param u
	 * @return
	 */
	public boolean insert(User u) {
		boolean bRet = false;
		ContentValues value = new ContentValues();
		// Mode 0 includes generalKey in the values. The ContentValues created on the line above is
		// discarded.
		value = this.getContentValuesByUser(u, 0);
		try {
			bRet = super.insert("user", value);
		} catch (Exception e) {
			LogTag.i(TAG, "插入用户的信息失败：" + e.getMessage());
		}
		return bRet;
	}

	/**
	 * 插入多个用户信息
	 * 
	 * @param users
	 * @return
	 */
	public boolean insert(List<User> users) {
		boolean bRet = true;
		// Stops at the first failed insert. Users inserted before it stay in the table, and an
		// empty list returns true.
		for (int i = 0; i < users.size(); i++) {
			boolean rs = this.insert(users.get(i));
			if (!rs) {
				bRet = false;
				break;
			}
		}
		return bRet;
	}

	/**
	 * 更新或者插入用户
	 * 
	 * @param u
	 * @return boolean
	 */
	public boolean insertOrUpdate(User u) {
		boolean rValue = true;

		// The check and the write are two separate statements, not one atomic operation.
		if (isExists(u.getUserID())) {
			rValue = this.update(u);
		} else {
			rValue = this.insert(u);
		}

		return rValue;
	}

	/**
	 * 更新用户
	 * 
	 * @param value
	 * @param where
	 * @return boolean
	 */
	public boolean update(ContentValues value, String where) {
		return super.update("user", value, where);
	}

	/**
	 * 更新用户
	 * 
	 * @param u
	 * @return boolean
	 */
	public boolean update(User u) {
		ContentValues value = new ContentValues();
		// Mode 1 leaves out generalKey, so a normal update keeps the stored key; updateGeneralKey
		// is the only method here that changes it.
		value = getContentValuesByUser(u, 1);

		return update(value, this.getPrimarykey(u.getUserID()));
	}

	/**
	 * 更新generalKey
	 * 
	 * @param userId
	 * @param key
	 */
	public boolean updateGeneralKey(String userId, String key) {
		boolean back = false;
		ContentValues contentValues = new ContentValues();
		// Only the generalKey column is written; all other columns of that user are left as they
		// are.
		contentValues.put("generalKey", key);
		back = this.update(contentValues, this.getPrimarykey(userId));
		return back;

	}

	/**
	 * Returns an open cursor, and the caller must close it.
	 */
	public Cursor query(String[] aColumns, String aSelection) {
		return super.query("user", aColumns, aSelection);
	}

	public Cursor query(String[] aColumns, String aSelection, String aGroupBy, String aHaving, String aOrderBy, String aLimit) {
		return super.query("user", aColumns, aSelection, aGroupBy, aHaving, aOrderBy, aLimit);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public User query(String userId) {
		User u = null;
		Cursor cursor = null;
		try {
			// Null columns select every column, and only the first matching row is used. The
			// result is null when the user is absent or on error.
			cursor = super.query("user", null, this.getPrimarykey(userId));
			if (cursor != null && cursor.moveToFirst()) {
				u = getUserByCursor(cursor);
			} else {
				LogTag.i(TAG, "getUserInfoByID 不存在" + userId + "的用户信息");
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getUserInfoByID 出错：" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return u;
	}

	public User getUserByUserId(String userID) {
		return query(userID);
	}

	/**
	 * 获取本地用户表的所有数据
	 * */
	public List<User> getUsers() {
		List<User> userList = new ArrayList<User>();

		// This query is not inside a try, so its exceptions reach the caller.
		Cursor cursor = super.query("user", null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					userList.add(getUserByCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// An empty table returns null, not an empty list.
		if (userList.size() <= 0) {
			userList = null;
		}
		return userList;
	}

	/**
	 * 根据用户类型获取用户
	 * 
	 * @param userType
	 * @return
	 */
	public List<User> queryByUserType(int userType) {
		List<User> userList = new ArrayList<User>();
		// The int is concatenated directly into the where clause, so no quoting is needed.
		String where = "type" + "=" + userType; // type:机构用户 type=1
		Cursor cursor = null;

		try {
			cursor = super.query("user", null, where);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					userList.add(getUserByCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getUserNameById:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// As in getUsers, no match gives null rather than an empty list.
		if (userList.size() <= 0) {
			userList = null;
		}
		return userList;
	}

	/**
	 * 根据id获取用户名称
	 * 
	 * @param userID
	 * @return
	 */
	public String getUserNameById(String userID) {
		String SQLString = " select name,true_name from user where id=?";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(userID) });
			if (cursor != null && cursor.moveToFirst()) {
				// Column 1 is true_name and column 0 is name, so true_name T and name n give
				// "T(n)". A null column appears as the text null. The finally block still closes
				// the cursor after this return.
				return cursor.getString(1) + "(" + cursor.getString(0) + ")";
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getUserNameById:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when no row has this id or the query failed.
		return "";
	}

	public boolean delete(String where) {
		return super.delete("user", where);
	}

	/**
	 * 根据Cursor获取User
	 * 
	 * @param cursor
	 * @return
	 */
	private User getUserByCursor(Cursor cursor) {
		User u = new User();
		// Text columns map to strings; sex, role and type are read as ints.
		u.setIconLocal(cursor.getString(cursor.getColumnIndexOrThrow("icon_local_url")));
		u.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon_url")));
		u.setMobile(cursor.getString(cursor.getColumnIndexOrThrow("mobile_number")));
		u.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
		u.setUserID(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		u.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		u.setQq(cursor.getString(cursor.getColumnIndexOrThrow("qq")));
		u.setTrueName(cursor.getString(cursor.getColumnIndexOrThrow("true_name")));
		u.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone_number")));
		u.setCohort(cursor.getString(cursor.getColumnIndexOrThrow("cohort")));
		u.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));// 取密码
		u.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("sex")));
		u.setRole(cursor.getInt(cursor.getColumnIndexOrThrow("role")));
		u.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
		u.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
		u.setGeneralKey(cursor.getString(cursor.getColumnIndexOrThrow("generalKey")));

		return u;
	}

	/**
	 * @param u
	 * @param type
	 *            标志为 （0：插入 1：更新）
	 * @return
	 */
	private ContentValues getContentValuesByUser(User u, int type) {
		// The mode flag only controls generalKey: 0 (insert) writes it, while any other value
		// leaves it out.
		ContentValues value = new ContentValues();
		value.put("id", u.getUserID());
		value.put("name", u.getName());
		value.put("true_name", u.getTrueName());
		value.put("icon_url", u.getIconUrl());
		value.put("icon_local_url", u.getIconLocal());
		value.put("sex", u.getSex());
		value.put("type", u.getType());
		value.put("role", u.getRole());
		value.put("email", u.getEmail());
		value.put("qq", u.getQQ());
		value.put("address", u.getAddress());
		value.put("mobile_number", u.getMobile());
		value.put("phone_number", u.getPhone());
		value.put("cohort", u.getCohort());
		value.put("password", u.getPassword());// 存入密码
		if (type == 0) {
			value.put("generalKey", u.getGeneralKey());
		}
		return value;
	}

	/**
	 * 根据学生ID获取班级ID
	 * 
	 * @param userID
	 * @return
	 */
	public String getCohortIDByUserID(String userID) {
		Cursor cursor = null;
		String cohortID = null;
		// Matches only a row with role=1; any other role gives null.
		String SQLString = " select cohort from user where id=?" + " and role=1";
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, new String[] { String.valueOf(userID) });
			if (cursor != null && cursor.moveToFirst()) {
				String cohort = cursor.getString(0);
				// The cohort text is passed through LearningCenterUtils.delFristChar and then
				// parsed as a JSON object whose "id" field is returned. Bad JSON or a missing id
				// is caught and gives null.
				cohort = LearningCenterUtils.delFristChar(cohort);
				JSONObject cohortObj = new JSONObject(cohort);
				cohortID = cohortObj.getString("id");
				return cohortID;
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getCohortIDByUserID error");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cohortID;
	}

	/**
	 * 删除所有记录
	 */
	public void deleteAllInfo() {
		// Removes every user row; failures are only printed.
		String SQLString = "DELETE FROM user";
		try {
			getWritableDatabase().execSQL(SQLString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id删除用户
	 */
	public void deleteUserById(String userId) {
		String SQLString = "DELETE FROM user where id=?";
		try {
			// No row count is reported, so a missing id and a successful delete look the same to
			// the caller.
			getWritableDatabase().execSQL(SQLString, new Object[] { String.valueOf(userId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
