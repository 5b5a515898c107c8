/*
 * Plain data holder with eight download-type int constants and private fields reached through
 * getters and setters. It does no parsing, conversion or validation, and each setter stores its
 * argument unchanged.
 */
package com.galvovex.dps.db.entity;

public class Authorize {
	/**
	 * The eight DOWNLOADTYPE values are distinct ints from 0 to 7; code comparing a download type
	 * relies on each number staying unique.
	 */
	public static final int DOWNLOADTYPE_LOCALUPDATE = 0;// 升级更新
	public static final int DOWNLOADTYPE_CLOUDPLATFORMPURCHASE = 1;// 云平台采购
	public static final int DOWNLOADTYPE_AGENCYPURCHASEBYNUMBER = 2;// 按册授权代理商采购
	public static final int DOWNLOADTYPE_AGENCYPURCHASEBYYEAR = 3;// 按年代理商采购
	public static final int DOWNLOADTYPE_LEARNCENTERPURCHASE = 4;// 学习中心手动从服务器下载逻辑书zip
	public static final int DOWNLOADTYPE_LEARNCENTERPURCHASEBYNUMBER = 5;// 学习中心从服务器下载逻辑书zip（按册采购申请）
	public static final int DOWNLOADTYPE_LEARNCENTERPURCHASEBYYEAR = 6;// 学习中心从服务器下载逻辑书zip（按年采购申请）
	public static final int DOWNLOADTYPE_LEARNCENTERLOCALUPDATE = 7;// 学习中心升级更新

	private String uuid;// 请求后的唯一标识
	private String user_id;// 拥有者ID
	private String institutionalUser_id;// 管理机构ID
	/**
	 * Stored as a raw int; nothing in this class limits it to particular values.
	 */
	private int book_type;// 授权类型
	private String use_time;// 认证码耗时时间
	/**
	 * The four dates are raw longs with no unit conversion here, unlike the JSON path in
	 * ActiveInfo, which scales seconds to milliseconds.
	 */
	private long begin_date;// 开始时间
	private long can_active_date;// 认证码有效期
	private long end_date;// 使用期限
	private long end_date_extend;// 使用期限延期
	private String main_xml;// 逻辑书的mainXML的url
	private String class_room_id;// 班级Id
	/**
	 * Defaults to 0 until set; the class attaches no meaning to other values.
	 */
	private int is_delete;// 删除标识
	private int bookGroupId;// 书GroupId
	/**
	 * Plain string with no accessor logic beyond get and set.
	 */
	private String generalkey;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getInstitutionalUser_id() {
		return institutionalUser_id;
	}

	public void setInstitutionalUser_id(String institutionalUser_id) {
		this.institutionalUser_id = institutionalUser_id;
	}

	public int getBook_type() {
		return book_type;
	}

	public void setBook_type(int book_type) {
		this.book_type = book_type;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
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

	public String getMain_xml() {
		return main_xml;
	}

	public void setMain_xml(String main_xml) {
		this.main_xml = main_xml;
	}

	public String getClass_room_id() {
		return class_room_id;
	}

	public void setClass_room_id(String class_room_id) {
		this.class_room_id = class_room_id;
	}

	public int getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}

	public String getGeneralkey() {
		return generalkey;
	}

	public void setGeneralkey(String generalkey) {
		this.generalkey = generalkey;
	}

}
