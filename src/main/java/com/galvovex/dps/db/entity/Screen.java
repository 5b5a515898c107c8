/*
 * Holds one saved image's id, owner id and name, creation time, source and a like flag. An
 * instance is filled from a Cursor row or through the no-argument constructor and setters.
 */
package com.galvovex.dps.db.entity;

import android.database.Cursor;

public class Screen {
	//"id":string 32,//收藏图片唯一id
	//"user_id":string 32,//图片收藏者
	//"user_name":string 32,//图片收藏者名字
	//"time_created":long,//收藏的时间，收集的图片的资源以这个命名
	//"is_crore":int,//是否点赞
	//"screen_source":int//图片来源
	private String ID;//收藏图片唯一id
	private String userID;//图片收藏者
	private String userName;//图片收藏者名字
	private long timeCreated;//收藏的时间,收集的图片的资源以这个命名
	private int screenSource;//图片来源
	/**
	 * Filled from the column is_crore, not a column named after this field.
	 */
	private boolean isScore;//是否点赞

	/**
	 * The cursor must be on a row; getColumnIndexOrThrow throws IllegalArgumentException if any of
	 * the six columns is missing.
	 */
	public Screen(Cursor cursor) {
		super();

		this.ID = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		this.userID = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
		this.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
		this.timeCreated = cursor.getLong(cursor.getColumnIndexOrThrow("time_created"));
		short value = cursor.getShort(cursor.getColumnIndexOrThrow("is_crore"));
		// Only the value 1 maps to true; for example 0 or 2 both give false.
		this.isScore = (value == 1);
		this.screenSource = cursor.getInt(cursor.getColumnIndexOrThrow("screen_source"));
	}

	/**
	 * Leaves strings null, numbers 0 and isScore false until the setters run.
	 */
	public Screen() {
	}

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}
	public int getScreenSource() {
		return screenSource;
	}
	public void setScreenSource(int screenSource) {
		this.screenSource = screenSource;
	}
	public boolean isScore() {
		return isScore;
	}
	public void setScore(boolean isScore) {
		this.isScore = isScore;
	}
}
