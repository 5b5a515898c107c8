package com.galvovex.dps.view.eduactionrecord.entry;

/**
 * One education record (a row of the educationrecord table): a note widget, an annotation, a screen
 * capture or recording, a recorded sound, a text frame, a page bookmark or a media position mark. Its
 * files live in EducationRecordUtil.getFileName(userId, id, null).
 */
public class EducationRecord {

	private String id;
	private String name;
	private String userId;
	private String bookId;
	/** the page plugin's id, where the record belongs to one */
	private String exfcId;
	/** see EducationRecordUtil: 1 media mark, 2 screen capture, 3 annotation, 4 screen recording, ... */
	private int recordType;
	/** 1-based; -1 for a media position mark */
	private int pageNum;
	private String meta;
	private long timeCreated;
	/** 0 my record, -1 my record shared, 1 shared to me by someone else */
	private int shareState;
	private String filePath;

	public EducationRecord() {
	}

	public EducationRecord(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getExfcId() {
		return exfcId;
	}

	public void setExfcId(String exfcId) {
		this.exfcId = exfcId;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}

	public int getShareState() {
		return shareState;
	}

	public void setShareState(int shareState) {
		this.shareState = shareState;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
