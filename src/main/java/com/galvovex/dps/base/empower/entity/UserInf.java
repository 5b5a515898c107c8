/*
 * Plain data holder for a user's id, name and general key.
 */
package com.galvovex.dps.base.empower.entity;

public class UserInf {
	/**
	 * 用户id
	 */
	public String userId;
	/**
	 * 用户名
	 */
	public String userName;
	/**
	 * 授权码
	 */
	public String generalkey;
	
}
