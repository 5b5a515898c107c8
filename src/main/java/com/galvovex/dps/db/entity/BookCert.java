/*
 * Plain holder whose fields mirror the JSON keys listed in the comment above them. It also defines
 * two source-type constants and two book-type numbers. Getters and setters store and return values
 * unchanged.
 */
package com.galvovex.dps.db.entity;

public class BookCert {
//		"uuid" : string 32,唯一标识;
//		"renew_type" : int, //升级类型
//		"sum_num":int, //授权册数
//		"use_num":int, //激活册数
//		"begin_date":long,//开始加密时间
//		"can_active_date":long,//激活截止时间
//		"end_date":long,//常规使用截止时间
//		"end_date_extend":long,//延期后的使用截止时间
//		"user_id":string//用户ID
//		"use_time":string,//注册时间
//		"auth_state":int//授权标识
//		"mainxml":String//教材的mainxml地址
	public static final int TYPE_LEARNCENTERFROMSERVER = 1;//服务器下载
	/**
	 * TYPE_LEARNCENTERFROMSERVER is 1 and TYPE_LEARNCENTERLOCAL is 2; both are final ints and must
	 * stay distinct.
	 */
	public static final int TYPE_LEARNCENTERLOCAL= 2;//本地导入法
	
	/**
	 * BOOKTYPE_NUMBER is 1 and BOOKTYPE_YEAR is 2; they are static fields shared by all code using
	 * the class.
	 */
	public static int BOOKTYPE_NUMBER = 1;
	public static int BOOKTYPE_YEAR = 2;
	private String uuid;
	private int renew_type;
	/**
	 * sum_num and use_num are independent ints; nothing here keeps use_num at or below sum_num.
	 */
	private int sum_num;
	private int use_num;
	/**
	 * Dates are stored as raw longs, with no scaling between seconds and milliseconds.
	 */
	private long begin_date;
	private long can_active_date;
	private long end_date;
	private long end_date_extend;
	private String user_id;
	private String use_time;
	/**
	 * Raw int flag; this class defines no named states for it.
	 */
	private int auth_state;
	private String mainxml;
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getRenew_type() {
		return renew_type;
	}
	public void setRenew_type(int renew_type) {
		this.renew_type = renew_type;
	}
	public int getSum_num() {
		return sum_num;
	}
	public void setSum_num(int sum_num) {
		this.sum_num = sum_num;
	}
	public int getUse_num() {
		return use_num;
	}
	public void setUse_num(int use_num) {
		this.use_num = use_num;
	}
	public long getBegin_date() {
		return begin_date;
	}
	public void setBegin_date(long begin_date) {
		this.begin_date = begin_date;
	}
	public long getCan_active_date() {
		return can_active_date;
	}
	public void setCan_active_date(long can_active_date) {
		this.can_active_date = can_active_date;
	}
	public long getEnd_date() {
		return end_date;
	}
	public void setEnd_date(long end_date) {
		this.end_date = end_date;
	}
	public long getEnd_date_extend() {
		return end_date_extend;
	}
	public void setEnd_date_extend(long end_date_extend) {
		this.end_date_extend = end_date_extend;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUse_time() {
		return use_time;
	}
	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}
	public int getAuth_state() {
		return auth_state;
	}
	public void setAuth_state(int auth_state) {
		this.auth_state = auth_state;
	}
	public String getMainxml() {
		return mainxml;
	}
	public void setMainxml(String mainxml) {
		this.mainxml = mainxml;
	}
}
