/*
 * Plain holder of four String fields matching the JSON keys in the comment above them. It has
 * getters and setters only.
 */
package com.galvovex.dps.db.entity;

public class Device {
	//"device_core" : int; 学习卡ID;
	//"device_name" : string; 学习卡名称;
	//"interactive_class_id" : string; 班级ID;
	//"is_activated" : string; 是否已激活 0:未激活, 1:已激活;
	private String ID;
	private String device_name;
	private String interactive_class_id;
	/**
	 * Kept as a String, so callers compare the text "0" or "1", not an int.
	 */
	private String is_activated;

	public String getID() {
		return ID;
	}
	/**
	 * The parameter iD differs in case from the field ID, so the plain assignment needs no this.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getInteractive_class_id() {
		return interactive_class_id;
	}

	public void setInteractive_class_id(String interactive_class_id) {
		this.interactive_class_id = interactive_class_id;
	}

	public String getIs_activated() {
		return is_activated;
	}

	public void setIs_activated(String is_activated) {
		this.is_activated = is_activated;
	}
}
