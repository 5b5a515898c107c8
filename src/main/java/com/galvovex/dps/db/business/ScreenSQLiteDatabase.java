/*
 * Stores monitoring screenshots as rows of the screen table, each keyed by id and stamped with
 * time_created in milliseconds, and reads them back as Screen objects built from the cursor. Rows
 * older than 45 minutes count as stale: queryScreens returns only newer rows, and
 * clearUnUsedScreen deletes older rows along with their .png files. Each method logs and swallows
 * its errors, so callers get an empty list or nothing rather than an exception.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DBInterface;
import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenSQLiteDatabase extends DBInterface {

	private static final String TAG = "ScreenSQLiteDatabase";

	public ScreenSQLiteDatabase(Context mContext) {
		super(mContext);

	}

	/**
	 * 插入一条监控截屏的数据
	 * 
	 * @param screen
	 */
	public void insert(Screen screen) {
		ContentValues ctv = new ContentValues();
		ctv.put("id", screen.getID());
		// The isScore flag is stored in the is_crore column.
		ctv.put("is_crore", screen.isScore());
		ctv.put("screen_source", screen.getScreenSource());
		ctv.put("time_created", screen.getTimeCreated());
		ctv.put("user_id", screen.getUserID());
		ctv.put("user_name", screen.getUserName());

		try {
			getWritableDatabase().insert("screen", null, ctv);

		} catch (Exception e) {
			LogTag.error(TAG, "插入学生监控截屏出错！");
			e.printStackTrace();
		}
	}

	/**
	 * 根据学生ID，获取学生多张监控截屏
	 * 
	 * @param userID
	 *            String
	 * @return List<Screen> 学生监控截屏列表
	 */
	public List<Screen> queryScreenByUserID(String userID) {
		// Rows come oldest first; the list is empty rather than null when the user has no
		// screenshots or the query fails.
		String SQL = "select * from screen where user_id=?  order by time_created asc ";
		Cursor cursor = null;
		List<Screen> screens = new ArrayList<Screen>();
		try {
			cursor = getReadableDatabase().rawQuery(SQL,
					new String[] { String.valueOf(userID) });

			if (cursor != null && cursor.moveToFirst()) {

				do {

					screens.add(new Screen(cursor));

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			LogTag.error(TAG, "根据用户信息查询学生的监控截屏信息出错！");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return screens;

	}
	
	/**
	 * 清除未被使用的截屏的图片（超过45分钟以外的数据是没有用）
	 */
	public void clearUnUsedScreen(){
		// 45 minutes is 2,700,000 ms; with now at 10,000,000 the cutoff is 7,300,000, and only
		// rows stamped before it are touched.
		long cutoff=System.currentTimeMillis()-45*60*1000;
		String sql="select id from screen where time_created<?";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(cutoff) });
			if (cursor != null && cursor.moveToFirst()) {
				String ID = null;
				String path=null;
				File file=null;
				do {
					ID=cursor.getString(0);
					// Files are deleted per row by id; the same old rows go in the delete
					// below, whether or not a file existed.
					path="/mnt/sdcard/FounderClass/data/screen/"+ID+".png";
					file=new File(path);
					if(file.exists()){
						file.delete();
					}

				} while (cursor.moveToNext());

			}
			
			// Only rows older than the cutoff are removed.
			String s = "delete from screen where time_created<?";
			
			getWritableDatabase().execSQL(s, new Object[] { cutoff });

		} catch (Exception e) {
			LogTag.error(TAG, "clearUnUsedScreen 出错！");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Runs in its own try with a freshly computed cutoff, so old rows are still removed if the
		// file loop above threw before its delete.
		String sql1="delete from screen where time_created<"+(System.currentTimeMillis()-45*60*1000);
		
		try {
			getWritableDatabase().execSQL(sql1);

		} catch (Exception e) {
			LogTag.error(TAG, "clearUnUsedScreen 出错！");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取监控截屏的数据
	 * 
	 * @return List<Screen> 监控截屏列表
	 */
	public List<Screen> queryScreens() {
		// The cutoff goes into the SQL as a literal, so only rows from the last 45 minutes are
		// returned, oldest first.
		String SQL = "select * from screen where time_created>"+(System.currentTimeMillis()-45*60*1000)+" order by time_created asc " ;
		Cursor cursor = null;
		List<Screen> screens = new ArrayList<Screen>();
		try {
			cursor = getReadableDatabase().rawQuery(SQL, null);

			if (cursor != null && cursor.moveToFirst()) {

				do {

					screens.add(new Screen(cursor));

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			LogTag.error(TAG, "根据用户信息查询学生的监控截屏信息出错！");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return screens;

	}

}
