package com.galvovex.dps.db.entity;

/**
 * A group of books on the shelf; a row of the bookgroup table.
 */
public class BookGroup {
	private int groupId;
	private String groupName;
	private String user_id;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
