/*
 * Holds one scheduled course slot: a course, its cohort, its databus and the user who published
 * it, plus when it runs (classnode, weekday, datetime). Every value is a String with a matching
 * getter and setter, so nothing here checks type or format and any field may be null. The
 * timetable table built by TableTimetable has columns for most of the ids and for the slot fields.
 * userpublishname, cohortname, databusname and lastmark have no column there.
 */
package com.galvovex.dps.db.entity;

public class TimetableItem {
	private String id;
	private String courseid;
	private String coursename;
	private String disciplinename;
	private String databusid;
	private String ematerialids;
	private String cohortid;
	private String userpublishid;
	private String userpublishname;
	private String classnode;
	private String weekday;
	private String datetime;
	/**
	 * Only setLastmark assigns this field; both constructors leave it null.
	 */
	private String lastmark;
	//课程所对应的班级名
	private String cohortname;
	//课程所对应的互动课堂名
	private String databusname;

	/**
	 * Leaves every field null, so the item has to be filled through setters before any getter
	 * returns data.
	 */
	public TimetableItem() {
	}

	/**
	 * Arguments are assigned in the order given, and several parameter names differ from the
	 * fields they fill: discipline goes to disciplinename, ematrial to ematerialids and chortname
	 * to cohortname. Every argument is a String, so swapping two of them still compiles. Callers
	 * must therefore keep this exact order of fourteen values.
	 */
	public TimetableItem(String id, String courseid, String coursename, String discipline, String databusid,
			String ematrial, String cohortId, String userPublishId, String userPublishName, String classNode, String weekDay,
			String dateTime,String chortname,String databusName) {
		this.id = id;
		this.courseid = courseid;
		this.coursename = coursename;
		this.disciplinename = discipline;
		this.databusid = databusid;
		this.ematerialids = ematrial;
		this.cohortid = cohortId;
		this.userpublishid = userPublishId;
		this.userpublishname = userPublishName;
		this.classnode = classNode;
		this.weekday = weekDay;
		this.datetime = dateTime;
		this.cohortname=chortname;
		this.databusname=databusName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getDisciplinename() {
		return disciplinename;
	}

	public void setDisciplinename(String disciplinename) {
		this.disciplinename = disciplinename;
	}

	public String getDatabusid() {
		return databusid;
	}

	public void setDatabusid(String databusid) {
		this.databusid = databusid;
	}

	public String getEmaterialids() {
		return ematerialids;
	}

	public void setEmaterialids(String ematerialids) {
		this.ematerialids = ematerialids;
	}

	public String getCohortid() {
		return cohortid;
	}

	public void setCohortid(String cohortid) {
		this.cohortid = cohortid;
	}

	public String getUserpublishid() {
		return userpublishid;
	}

	public void setUserpublishid(String userpublishid) {
		this.userpublishid = userpublishid;
	}

	public String getUserpublishname() {
		return userpublishname;
	}

	public void setUserpublishname(String userpublishname) {
		this.userpublishname = userpublishname;
	}

	public String getClassnode() {
		return classnode;
	}

	public void setClassnode(String classnode) {
		this.classnode = classnode;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getLastmark() {
		return lastmark;
	}

	public void setLastmark(String lastmark) {
		this.lastmark = lastmark;
	}

	public String getCohortname() {
		return cohortname;
	}

	public void setCohortname(String cohortname) {
		this.cohortname = cohortname;
	}

	public String getDatabusname() {
		return databusname;
	}

	public void setDatabusname(String databusname) {
		this.databusname = databusname;
	}
}
