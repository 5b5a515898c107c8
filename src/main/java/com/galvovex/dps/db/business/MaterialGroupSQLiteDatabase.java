/*
 * Stores and looks up material groups in the material_group table, keyed by group_id and
 * course_id. Rows are inserted one at a time, read back by a comma-separated id list or a single
 * id within a course, and deleted per course. Read methods build each MaterialGroup from the first
 * four columns by position, and SQL failures are logged instead of thrown.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.MaterialGroup;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

/***
 * 辅助材料组操作类<br>
 *
 */
public class MaterialGroupSQLiteDatabase extends DBInterface {
	private static final String TAG = "MaterialGroupSQLiteDatabase";

	public MaterialGroupSQLiteDatabase(Context context) {
		super(context);
	}

	/***
	 * 添加一个辅助材料组<br>
	 * 
	 * @param group
	 * @return boolean
	 */
	public boolean insertGroup(MaterialGroup group) {
		// Starts true. A thrown exception or a row id of -1 from insert clears it.
		boolean result = true;
		ContentValues cValues = new ContentValues();
		cValues.put("group_id", group.getId());
		cValues.put("group_name", group.getName());
		cValues.put("course_id", group.getCourseId());
		cValues.put("material_ids", group.getMaterialIds());
		try {
			result = getWritableDatabase().insert("material_group", null, cValues) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			LogTag.error(TAG, "insertGroup 出错！");
			result = false;
		}
		return result ;
	}

	/***
	 * 根据id获取组<br>
	 * 
	 * @param ids
	 * @param courseID
	 * @return List<MaterialGroup>
	 */
	public ArrayList<MaterialGroup> getGroupsByIds(String ids,String courseID) {
		// formatIDs turns the comma-separated ids into quoted SQL literals inside the IN list,
		// while courseID stays a bound parameter.
		String sql = "select * from material_group where course_id=? and group_id in ("
					+ formatIDs(ids) + " )";
		Cursor cursor = null;
		ArrayList<MaterialGroup> mgroups = new ArrayList<MaterialGroup>();
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(courseID) });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Columns are read by position, so this relies on the table's column order
					// matching the MaterialGroup constructor's four arguments.
					mgroups.add(new MaterialGroup(cursor.getString(0), cursor
							.getString(1), cursor.getString(2),cursor.getString(3)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogTag.error(TAG, "getGroups 出错");
		}finally{
			if(cursor!=null)cursor.close();
		}
		return mgroups;
	}

	/***
	 * 根据id获取素材包<br>
	 * 
	 * @param id
	 * @param courseID
	 * @return MaterialGroup
	 */
	public MaterialGroup getGroupByID(String id,String courseID) {
		String sql = "select * from material_group where group_id=? and course_id=?";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[] {
					String.valueOf(id), String.valueOf(courseID) });
			if (cursor != null && cursor.moveToFirst()) {
				// Only the first matching row is used. The method returns null when no row matches
				// or the query throws.
				MaterialGroup mgroup =  new MaterialGroup(cursor.getString(0), cursor
							.getString(1), cursor.getString(2),cursor.getString(3));
				return mgroup ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogTag.error(TAG, "getGroupByID 出错！");
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return null ;
	}

	/***
	 * 删除素材组<br>
	 * 
	 * @param courseID
	 */
	public void deleteMaterialGroupByCourseID(String courseID){
		try {
			// Removes every group of the course in one statement. Errors are only logged, so the
			// caller is not told about a failure.
			getWritableDatabase().delete("material_group", "course_id=?", new String[] { String.valueOf(courseID) });
		} catch (Exception e) {
			e.printStackTrace();
			LogTag.error(TAG,"deleteMaterialGroupByCourseID");
		}
	}
	
	/***
	 * 格式化id使用的字符串<br>
	 * 
	 * @param ids
	 * @return String
	 */
	private String formatIDs(String ids){
		// Worked example: "a,b" becomes "a'#'b", is wrapped as "'a'#'b'", and then '#' becomes ','
		// to give "'a','b'". Any '#' already in the ids is also turned into ','. A null or empty
		// input returns "".
		if(ids != null && ids.length() > 0){
			// quotes inside an id are doubled so they stay inside the SQL literal
			return ("'"+ids.replace("'", "''").replace(",", "'#'")+"'").replace('#', ',');
		}else{
			return "" ;
		}
	}
}
