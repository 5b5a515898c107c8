/*
 * Holds one record's version, cloud id and name, renew type, four long timestamps and a plugin
 * list kept as raw JSON array text. An instance is filled from a database Cursor row, from a JSON
 * object, or through setters. The plugin list stays a string, and getPluginData parses it again on
 * each call to build one PluginData.
 */
package com.galvovex.dps.db.entity;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveInfo {
	/**
	 * PluginData is an inner, non-static class, so each instance belongs to an enclosing
	 * ActiveInfo; getPluginData creates one through that implicit outer reference.
	 */
	public class PluginData {
		private int isOpen;
		private String name;
		private String url;

		public int getIsOpen() {
			return isOpen;
		}

		public void setIsOpen(int isOpen) {
			this.isOpen = isOpen;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	private String version;
	/**
	 * JSON array text whose elements are objects with is_open, name and url; the JSON constructor
	 * sets it to "" when the key is absent.
	 */
	private String plugin_datas;
	private String cloud_id;
	private String cloud_name;
	private String clientRenewType;
	/**
	 * From the JSON constructor these four hold milliseconds, or stay 0 when clientRenewType is
	 * not "0"; the Cursor constructor copies them unscaled.
	 */
	private long canActiveTime;
	private long beginTime;
	private long endTime;
	private long endExtendTime;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCloud_id() {
		return cloud_id;
	}

	public void setCloud_id(String cloud_id) {
		this.cloud_id = cloud_id;
	}

	public String getCloud_name() {
		return cloud_name;
	}

	public void setCloud_name(String cloud_name) {
		this.cloud_name = cloud_name;
	}

	public String getClientRenewType() {
		return clientRenewType;
	}

	public void setClientRenewType(String clientRenewType) {
		this.clientRenewType = clientRenewType;
	}

	/**
	 * The getters and setters named Date read and write the fields named Time; both names refer to
	 * the same value.
	 */
	public long getCanActiveDate() {
		return canActiveTime;
	}

	public void setCanActiveDate(long canActiveDate) {
		this.canActiveTime = canActiveDate;
	}

	public long getBeginDate() {
		return beginTime;
	}

	public void setBeginDate(long beginDate) {
		this.beginTime = beginDate;
	}

	public long getEndDate() {
		return endTime;
	}

	public void setEndDate(long endDate) {
		this.endTime = endDate;
	}

	public long getEndDateExtend() {
		return endExtendTime;
	}

	public void setEndDateExtend(long endDateExtend) {
		this.endExtendTime = endDateExtend;
	}

	public String getPlugin_datas() {
		return this.plugin_datas;
	}

	/**
	 * Returns null when plugin_datas is null or "", and also when index i is out of range or a key
	 * is missing, because the JSONException is caught. Example: with
	 * [{"is_open":1,"name":"a","url":"u"}], i=0 gives isOpen 1, name "a", url "u"; i=1 gives null.
	 */
	public PluginData getPluginData(int i) {
		PluginData pd = null;
		if (this.plugin_datas == null || this.plugin_datas.equals(""))
			return pd;
		JSONArray ja;
		try {
			ja = new JSONArray(this.plugin_datas);
			JSONObject jo = ja.getJSONObject(i);
			pd = new PluginData();
			pd.setIsOpen(jo.getInt("is_open"));
			pd.setName(jo.getString("name"));
			pd.setUrl(jo.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
			pd = null;
		}
		return pd;
	}

	public void setPlugin_datas(String plugin_datas) {
		this.plugin_datas = plugin_datas;
	}

	public ActiveInfo() {
	}

	/**
	 * The cursor must sit on a row, and getColumnIndexOrThrow throws IllegalArgumentException if
	 * any of the nine columns is missing.
	 */
	public ActiveInfo(Cursor cursor) {
		beginTime = cursor.getLong(cursor.getColumnIndexOrThrow("begin_date"));
		canActiveTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("can_active_date"));
		clientRenewType = cursor.getString(cursor
				.getColumnIndexOrThrow("client_renew_type"));
		cloud_id = cursor.getString(cursor.getColumnIndexOrThrow("cloud_id"));
		cloud_name = cursor.getString(cursor
				.getColumnIndexOrThrow("cloud_name"));
		endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_date"));
		endExtendTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("end_date_extend"));
		version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
		plugin_datas = cursor.getString(cursor.getColumnIndexOrThrow("plugin_datas"));
	}

	/**
	 * clientRenewType, cloud_id and cloud_name are required, and getString throws JSONException
	 * when any is absent; version and plugin_datas are optional.
	 */
	public ActiveInfo(JSONObject jo) throws JSONException {

		this.clientRenewType = jo.getString("clientRenewType");
		// dates arrive in seconds and are stored in milliseconds
		if (this.clientRenewType.equals("0")) {
			this.endTime = jo.getLong("endDate") * 1000;
			this.endExtendTime = jo.getLong("endDateExtend") * 1000;
			this.beginTime = jo.getLong("beginDate") * 1000;
			this.canActiveTime = jo.getLong("canActiveDate") * 1000;
		}
		this.cloud_id = jo.getString("cloud_id");
		this.cloud_name = jo.getString("cloud_name");
		if (jo.has("version"))
			this.version = jo.getString("version");
		else
			this.version = "";
		// getString coerces a non-string value to its text, so an array value is stored as JSON
		// text that getPluginData can parse again.
		if (jo.has("plugin_datas"))
			this.plugin_datas = jo.getString("plugin_datas");
		else
			this.plugin_datas = "";
	}
}
