package com.galvovex.dps.db.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school class of a user (its grade and class name); a row of the cohort table.
 */
public class Cohort {
	private String id;
	private String userId;
	private String grade;
	private String className;
	private String beginyear;

	public Cohort() {
	}

	public Cohort(String id, String className, String grade) {
		this.id = id;
		this.className = className;
		this.grade = grade;
	}

	/**
	 * One element of the login answer's "cohort" array: "id" is required, "grade", "class_name"
	 * and "begin_year" may be absent (begin_year is then "", as its column is NOT NULL).
	 */
	public Cohort(JSONObject obj, String userId) throws JSONException {
		this.id = obj.getString("id");
		this.userId = userId;
		this.grade = obj.optString("grade", null);
		this.className = obj.optString("class_name", null);
		this.beginyear = obj.optString("begin_year", "");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getBeginyear() {
		return beginyear;
	}

	public void setBeginyear(String beginyear) {
		this.beginyear = beginyear;
	}
}
