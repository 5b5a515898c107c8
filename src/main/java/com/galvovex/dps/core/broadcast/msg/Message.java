/*
 * Plain data bean carried inside a Msg envelope as the payload exchanged between teacher and
 * student clients; the type field selects which of the other fields matter, using the integer
 * codes declared at the top. Getters and setters hold no logic, so any field a sender leaves unset
 * reaches the receiver with its default value. An attached UserState can report one user's flags,
 * page, course and textbook alongside the message's own fields.
 */
package com.galvovex.dps.core.broadcast.msg;

/**
 * @ClassName: Message
 * @Description: 消息
 */
public class Message {
	/**
	 * Receivers compare the raw number, as UDPStudentClient does with TYPE_MONITOR, so sender and
	 * receiver must agree on each value; codes 7 and 13 are not assigned here.
	 */
	public final static int TPYE_SYNC = 0;
	public final static int TPYE_OPEN_TEXTBOOK = 1;
	public final static int TYPE_STUDENT_QUESTION = 2;
	public final static int TPYE_MUTE = 3;
	public final static int TYPE_STUDENT_STATE_CHANGE = 4;
	public final static int TYPE_MONITOR = 5;
	public final static int TYPE_COMMIT_STUDENT_STATE = 6;
	public final static int TYPE_REQUEST_STUDENT_SCREEN = 8;
	public final static int TYPE_COMMIT_STUDENT_SCREEN = 9;
	public final static int TYPE_REQUEST_SCORE = 10;
	public final static int TYPE_CANCEL_SCORE = 11;
	public final static int TYPE_COMMIT_SCORE = 12;
	public final static int TYPE_BLACKSCREEN = 14;
	public final static int TYPE_SCREEN_BROADCAST =15;
	public final static int TYPE_CANCEL_ALL_STATE =16;
	/**
	 * -1 matches none of the codes above, so a Message whose type was never set takes the
	 * non-monitor branch in UDPStudentClient.onReceive and goes to doActionFromTeacher.
	 */
	private int type = -1;
	private String courseID = null;
	private String textbookID = null;
	private String textbookName;
	private boolean syncState;
	private boolean muteState;
	private boolean blackScreen;
	private boolean broadcastScreen;
	/**
	 * -1 marks that no page has been set; no range check is applied to pages here.
	 */
	private int pageNum = -1;
	private String userName;
	private String userID;
	private String cohortID;
	/**
	 * No constants for screenType are defined in this class, so its values are fixed by whoever
	 * sets it.
	 */
	private int screenType;
	private String scoreUserID;
	private String scoreUserName;
	/**
	 * scoreTime and timeCreated are plain longs with no unit enforced by this class.
	 */
	private long scoreTime;
	private float score;
	private String comment;
	private String question = null;
	private long timeCreated;
	/**
	 * Holds the caller's UserState reference as given, so later changes to that object show
	 * through this message.
	 */
	private UserState userState;
	private String screenID;

	public boolean getBroadcastScreen() {
		return broadcastScreen;
	}

	public void setBroadcastScreen(boolean broadcastScreen) {
		this.broadcastScreen = broadcastScreen;
	}

	public String getScreenID() {
		return screenID;
	}

	public void setScreenID(String screenID) {
		this.screenID = screenID;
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

	public long getScoreTime() {
		return scoreTime;
	}

	public void setScoreTime(long scoreTime) {
		this.scoreTime = scoreTime;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getScreenType() {
		return screenType;
	}

	public void setScreenType(int screenType) {
		this.screenType = screenType;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}

	public String getCohortID() {
		return cohortID;
	}

	public void setCohortID(String cohortID) {
		this.cohortID = cohortID;
	}

	public String getUserID() {
		return userID;
	}

	public void setBlackScreen(boolean isBlack) {
		this.blackScreen = isBlack;
	}

	public boolean getBlackScreen() {
		return this.blackScreen;
	}

	/**
	 * The parameter is named studentID but it fills userID, the same field getUserID returns for
	 * either role.
	 */
	public void setUserID(String studentID) {
		this.userID = studentID;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int page) {
		this.pageNum = page;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getSyncState() {
		return this.syncState;
	}

	public void setSyncState(boolean syncState) {
		this.syncState = syncState;
	}

	public String getCourseID() {
		return courseID;
	}

	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}

	public String getTextbookID() {
		return textbookID;
	}

	public void setTextbookID(String textbookID) {
		this.textbookID = textbookID;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public boolean getMuteState() {
		return this.muteState;
	}

	public void setMuteState(boolean muteState) {
		this.muteState = muteState;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setUserState(UserState state) {
		this.userState = state;
	}

	public UserState getUserState() {
		return userState;
	}
}
