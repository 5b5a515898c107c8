/*
 * Holds one score entry: id, user name and id, score, time and comment. It is filled from a Cursor
 * row or through the default constructor and setters.
 */
package com.galvovex.dps.db.entity;

import android.database.Cursor;

public class ScreenScore {
	//"id":int,	//分数唯一id
	//"score_user_name":string 64,
	//"score_user_id":int,	//用户id
	//"score":int,	//分数	1：很差 2：较差 3：一般 4：较好 5：特别好
	//"score_time":long,	//分数获得时间
	private String ID;//分数id
	private String scoreUserName;//分数所属用户名字
	private String scoreUserID;//分数所属用户ID
	/**
	 * A float, though the Cursor constructor reads it with getInt, so a stored 4 becomes 4.0f and
	 * any fraction is lost.
	 */
	private float score;//评分
	private long scoreTime;
	private String comment;

	/**
	 * Needs all six columns on the current row; getColumnIndexOrThrow throws
	 * IllegalArgumentException for a missing one.
	 */
	public ScreenScore(Cursor cursor) {
		this.ID = cursor.getString(cursor.getColumnIndexOrThrow("id"));
		this.score = cursor.getInt(cursor.getColumnIndexOrThrow("score"));
		this.scoreTime = cursor.getLong(cursor.getColumnIndexOrThrow("score_time"));
		this.scoreUserID = cursor.getString(cursor.getColumnIndexOrThrow("score_user_id"));
		this.scoreUserName = cursor.getString(cursor.getColumnIndexOrThrow("score_user_name"));
		this.comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
	}

	public ScreenScore() {
	}
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getScoreUserID() {
		return scoreUserID;
	}
	public void setScoreUserID(String scoreUserID) {
		this.scoreUserID = scoreUserID;
	}
	public String getScoreUserName() {
		return scoreUserName;
	}
	public void setScoreUserName(String scoreUserName) {
		this.scoreUserName = scoreUserName;
	}
	public float getScore() {
		return score;
	}
	/**
	 * Stores any float; nothing here keeps it in the 1 to 5 range described above.
	 */
	public void setScore(float score) {
		this.score = score;
	}
	public long getScoreTime() {
		return scoreTime;
	}
	public void setScoreTime(long scoreTime) {
		this.scoreTime = scoreTime;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

}
