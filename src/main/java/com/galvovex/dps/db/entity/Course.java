/*
 * Plain holder of seven String fields describing a course, with only the implicit default
 * constructor, so every field starts null. It has no persistence mapping and no parsing.
 */
package com.galvovex.dps.db.entity;

public class Course {
	private String course_id;
	/**
	 * One String, so any list of group IDs it carries must be split by callers; this class never
	 * parses it.
	 */
	private String materialGroupIds;// 查材料组下所有的教材
	/**
	 * Like materialGroupIds, this is a single unparsed String.
	 */
	private String material_ids;// 相应的材料 记录在这里
	private String course_name;
	private String teaching_goals;// 课程目标
	private String teaching_important_points;// 重点
	private String teaching_difficult_points;// 难点

	public String getMaterialGroupIds() {
		return materialGroupIds;
	}

	public void setMaterialGroupIds(String materialGroupIds) {
		this.materialGroupIds = materialGroupIds;
	}

	public String getMaterial_ids() {
		return material_ids;
	}

	public void setMaterial_ids(String material_ids) {
		this.material_ids = material_ids;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getTeaching_goals() {
		return teaching_goals;
	}

	public void setTeaching_goals(String teaching_goals) {
		this.teaching_goals = teaching_goals;
	}

	public String getTeaching_important_points() {
		return teaching_important_points;
	}

	public void setTeaching_important_points(String teaching_important_points) {
		this.teaching_important_points = teaching_important_points;
	}

	public String getTeaching_difficult_points() {
		return teaching_difficult_points;
	}

	public void setTeaching_difficult_points(String teaching_difficult_points) {
		this.teaching_difficult_points = teaching_difficult_points;
	}
}
