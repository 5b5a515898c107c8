/*
 * Holds the nine fields of a login request as strings, each with one getter and one setter.
 * Nothing is validated or defaulted, so any field that is never set reads back as null.
 */
package com.galvovex.dps.http.bean;

/**
 * The fields of a cloud platform login request.
 */
public class PassParamter {
	private String loginname;
	/**
	 * The password is stored as the plain string it is given, and getPwd returns it unchanged.
	 */
	private String pwd;
	private String deviceversion;
	private String devicetype;
	private String os;
	/**
	 * Free text; this class imposes no coordinate format on it.
	 */
	private String gps;
	private String udid;
	private String udidtype;
	private String noscode;

	/**
	 * Returns whatever was last set, or null if the field was never set.
	 */
	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getDeviceversion() {
		return deviceversion;
	}

	public void setDeviceversion(String deviceversion) {
		this.deviceversion = deviceversion;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getUdidtype() {
		return udidtype;
	}

	public void setUdidtype(String udidtype) {
		this.udidtype = udidtype;
	}

	public String getNoscode() {
		return noscode;
	}

	public void setNoscode(String noscode) {
		this.noscode = noscode;
	}
}
