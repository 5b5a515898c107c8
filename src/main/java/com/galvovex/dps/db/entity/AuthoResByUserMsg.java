package com.galvovex.dps.db.entity;

/**
 * The cloud platform's answer to a yearly authorisation of a book for a user: the dates
 * (yyyy-MM-dd) and its message.
 */
public class AuthoResByUserMsg {
	private String beginDate;
	private String endDate;
	private String endDateExtend;
	private String useEndTime;
	private String msg;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDateExtend() {
		return endDateExtend;
	}

	public void setEndDateExtend(String endDateExtend) {
		this.endDateExtend = endDateExtend;
	}

	public String getUseEndTime() {
		return useEndTime;
	}

	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
