/*
 * ORMLite entity mapped to table dps_courseitem_test_a; the constants below name the columns the
 * annotated fields use. ORMLite builds instances through the implicit no-argument constructor, so
 * adding a constructor with parameters means keeping a no-argument one as well. Each field maps to
 * one column, and the ID column is the primary key.
 */
package com.galvovex.dps.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//课程项，有多节课程，增加课程对应的ID、名称、课时数；合并知识点；
@DatabaseTable(tableName = "dps_courseitem_test_a")
public class CourseItem {
	
	//数据库操作的时候用到的变量--start
	public static final String TABLE_NAME = "dps_courseitem_test_a";//表名

	/**
	 * These strings are schema column names; changing one changes the column ORMLite reads and
	 * writes.
	 */
	public static final String COURSEITEM_ID = "courseitem_id";//课程项ID
	public static final String COURSEITEM_NAME = "courseitem_name";//课程项名称
	/**
	 * Mapped with DataType.INTEGER into the int classTime.
	 */
	public static final String COURSEITEM_TIME = "courseitem_time";//课程项课时数
	public static final String COURSEITEM_KNOWLEDGE = "courseitem_knowledge";//关联知识点
	public static final String COURSEITEM_EMATERIAL = "courseitem_ematerial";//关联电子教材
	public static final String COURSE_ID = "course_id";//课程ID
	
	/**
	 * COURSE_ITEM_ID holds the same string as COURSEITEM_ID, so both name one column; the id
	 * field's annotation uses it with id=true, making it the primary key, and two items with the
	 * same courseitemID cannot both be stored.
	 */
	public static final String COURSE_ITEM_ID = "courseitem_id";//课程项ID
	/**
	 * COURSE_ITEM_TEXBOOK_IDS equals COURSEITEM_EMATERIAL, while the textbookIDs field maps to the
	 * literal column materials_ids.
	 */
	public static final String COURSE_ITEM_TEXBOOK_IDS = "courseitem_ematerial";//关联电子教材
	//数据库操作的时候用到的变量--end
	
	
	//课程项ID，ID
	@DatabaseField(columnName = COURSE_ITEM_ID,id=true,dataType = DataType.STRING)
	private String courseitemID;
	//课程ID，课程Course的外键
	@DatabaseField(columnName = COURSE_ID, dataType = DataType.STRING)
	private String courseID;
	//课程项名称，每个课程项名称可不同
	@DatabaseField(columnName = COURSEITEM_NAME, dataType = DataType.STRING)
	private String courseItemName;
	//课程项课时数,可不同
	@DatabaseField(columnName = COURSEITEM_TIME, dataType = DataType.INTEGER)
	private int classTime;
	//教材包ID集合，教材Textbook的IDS
	@DatabaseField(columnName = "materials_ids", dataType = DataType.STRING)
	private String textbookIDs;
	//知识点ID集合，知识点KnowledgePoints IDS
	@DatabaseField(columnName = "point_ids", dataType = DataType.STRING)
	private String pointIDs;
	
	//描述
	@DatabaseField(columnName = "description", dataType = DataType.STRING)
	private String description;

	public String getCourseitemID() {
		return courseitemID;
	}
	public void setCourseitemID(String courseitemID) {
		this.courseitemID = courseitemID;
	}
	public String getCourseID() {
		return courseID;
	}
	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}
	public String getCourseItemName() {
		return courseItemName;
	}
	public void setCourseItemName(String courseItemName) {
		this.courseItemName = courseItemName;
	}
	public int getClassTime() {
		return classTime;
	}
	public void setClassTime(int classTime) {
		this.classTime = classTime;
	}
	/**
	 * textbookIDs and pointIDs each hold a set of IDs as one string, stored and returned unparsed.
	 */
	public String getTextbookIDs() {
		return textbookIDs;
	}
	public void setTextbookIDs(String textbookIDs) {
		this.textbookIDs = textbookIDs;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPointIDs() {
		return pointIDs;
	}
	public void setPointIDs(String pointIDs) {
		this.pointIDs = pointIDs;
	}
}
