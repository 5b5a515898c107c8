package com.galvovex.dps.db.entity;

/**
 * A named group of a course's materials; a row of the material_group table.
 */
public class MaterialGroup {
	private String id;
	private String name;
	/** comma-separated material ids */
	private String materialIds;
	private String courseId;

	public MaterialGroup(String id, String name, String materialIds, String courseId) {
		this.id = id;
		this.name = name;
		this.materialIds = materialIds;
		this.courseId = courseId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMaterialIds() {
		return materialIds;
	}

	public String getCourseId() {
		return courseId;
	}
}
