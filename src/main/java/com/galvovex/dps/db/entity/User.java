/*
 * Holds one user's account, contact and profile fields, each read and written through its own
 * getter and setter with no checks. Role and type are small int codes, and the cohort list is kept
 * as JSON text rather than as objects.
 */
package com.galvovex.dps.db.entity;

/**
 * A user of the learning centre or the cloud platform; a row of the user table.
 */
public class User {
	private String userID;
	private String name;
	private String trueName;
	private int sex;
	/** 0 teacher, 1 student, 2 other */
	private int role;
	/** 0 personal, 1 institutional (learning centre), 2 other */
	private int type;
	private String email;
	private String qq;
	private String mobile;
	private String phone;
	private String iconUrl;
	private String iconLocal;
	/** JSON text of the user's cohorts */
	private String cohort;
	private String password;
	private String generalKey;
	private String address;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Returns the stored code as is; a value outside 0 to 2 is not rejected here.
	 */
	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The getter is spelled QQ and the setter Qq, so JavaBeans introspection sees a read-only
	 * property QQ and a separate write-only property qq.
	 */
	public String getQQ() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconLocal() {
		return iconLocal;
	}

	public void setIconLocal(String iconLocal) {
		this.iconLocal = iconLocal;
	}

	/**
	 * Returns the stored JSON text unparsed, so callers must decode it themselves.
	 */
	public String getCohort() {
		return cohort;
	}

	public void setCohort(String cohort) {
		this.cohort = cohort;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the string exactly as given; this class does not encode it.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getGeneralKey() {
		return generalKey;
	}

	public void setGeneralKey(String generalKey) {
		this.generalKey = generalKey;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
