/*
 * Envelope that tags a Message with the sender's role and classroom ID so a receiver can drop
 * traffic not meant for it.
 */
package com.galvovex.dps.core.broadcast.msg;

/**
 * @ClassName: Msg
 * @Description: 消息
 */
public class Msg {
	public enum ROLE {
		TEACHER, STUDENT
	};

	private int role = -1;
	private String classroomID = null;
	private Message message = null;

	public int getRole() {
		return role;
	}

	/**
	 * Stores the ordinal, so TEACHER is 0 and STUDENT is 1; the default -1 matches neither role.
	 */
	public void setRole(ROLE role) {
		this.role = role.ordinal();
	}

	public String getClassroomID() {
		return classroomID;
	}

	public void setClassroomID(String id) {
		this.classroomID = id;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

}
