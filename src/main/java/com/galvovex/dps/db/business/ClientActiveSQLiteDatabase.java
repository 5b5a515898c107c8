/*
 * Holds the client's activation record in the active_info table and answers whether the client is
 * active and usable now. insertValue clears the table before inserting, so reads see only the
 * latest record. canUseClient and getCanUseTime compare the stored dates with
 * System.currentTimeMillis, so the dates are treated as epoch milliseconds. getActiveInfo and
 * getPluginData build an ActiveInfo from the first row.
 */
package com.galvovex.dps.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvovex.dps.db.DPSSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;

public class ClientActiveSQLiteDatabase extends DPSSQLiteDatabase {
	
	private static final String TAG = "ClientActiveSQLiteDatabase";

	public ClientActiveSQLiteDatabase(Context context) {
		super(context);
	}

	/**
	 * 判断客户端是否激活，激活则客户端表中有可用信息
	 */
	public boolean judgeClientActived() {
		// Being active means only that at least one row exists; the dates are not checked here.
		String SQLString = "select count(*) from active_info";
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (null != cursor && cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			LogTag.i(TAG, "judgeClientActived:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 判断能否使用客户端：当前时间在可激活时间与延长后的结束时间之间，
	 * 或者客户端续订类型为1
	 */
	public boolean canUseClient() {
		// BETWEEN is inclusive: with now=1000, can_active_date=500 and end_date_extend=2000 the
		// row counts. A row with client_renew_type 1 passes whatever its dates.
		String SQLString = "select count(*) from active_info"
				+ " where (" + System.currentTimeMillis() + " between "
				+ "can_active_date"
				+ " and end_date_extend) or "
				+ "client_renew_type='1'";
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (null != cursor && cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			LogTag.i(TAG, "canUserClient:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * 获取能够使用客户端的时间
	 */
	public String getCanUseTime() {
		String SQLString = "select can_active_date from active_info"
				+ " where client_renew_type='0'";

		// The default message is returned when no type-0 row exists, when its activation date has
		// already passed, or when the query fails.
		String result = "抱歉您的授权证书虽然激活了，但是由于某种未知原因您的设备还无法激活";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (null != cursor && cursor.moveToFirst()) {
				long canActvieTime = cursor.getLong(0);
				long currentTime = System.currentTimeMillis();
				// Only a future activation date produces the message with the formatted date, e.g.
				// can_active_date later than now.
				if (currentTime < canActvieTime) {
					result = "抱歉您的授权证书虽然激活，但是您的设备还需在"
							+ Formater.getDayTime(canActvieTime)
							+ "之后才能激活使用！";
				}
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getCanUseTime");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public boolean insertValue(ActiveInfo info) {
		ContentValues value = new ContentValues();
		value.put("cloud_id", info.getCloud_id());
		value.put("can_active_date", info.getCanActiveDate());
		value.put("client_renew_type", info.getClientRenewType());
		value.put("begin_date", info.getBeginDate());
		value.put("cloud_name", info.getCloud_name());
		value.put("end_date", info.getEndDate());
		value.put("end_date_extend", info.getEndDateExtend());
		value.put("version", info.getVersion());
		value.put("plugin_datas", info.getPlugin_datas());

		try {
			// 表中只保留一条激活信息
			getWritableDatabase().delete("active_info", null, null);
			getWritableDatabase().insert("active_info", null, value);
			return true;
		} catch (Exception e) {
			LogTag.i(TAG, "inserValue:" + e.getMessage());
		}
		return false;
	}

	public ActiveInfo getActiveInfo() {
		String SQLString = "select * from active_info";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (null != cursor && cursor.moveToFirst()) {
				// The cursor is still closed by the finally block after ActiveInfo has read the
				// current row.
				return new ActiveInfo(cursor);
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getActiveInfo:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	public ActiveInfo.PluginData getPluginData() {
		String SQLString = "select * from active_info";
		ActiveInfo.PluginData pluginData = null;
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(SQLString, null);
			if (null != cursor && cursor.moveToFirst()) {
				// Takes the plugin entry at index 0 of the first record; returns null when the
				// table is empty or the read throws.
				pluginData = (new ActiveInfo(cursor)).getPluginData(0);
			}
		} catch (Exception e) {
			LogTag.i(TAG, "getActiveInfo:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pluginData;
	}
	
	public void deleteAll() {
		String SQLString = "DELETE FROM active_info";
		getWritableDatabase().execSQL(SQLString);
	}
}
