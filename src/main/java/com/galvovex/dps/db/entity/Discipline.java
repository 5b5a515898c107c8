/*
 * Holds a subject's id, name and description, all as strings. The no-argument constructor leaves
 * every field null until the setters fill it.
 */
package com.galvovex.dps.db.entity;

/**
 * A school subject; a row of the discipline table.
 */
public class Discipline {
	private String id;
	private String name;
	private String description;

	public Discipline() {
	}

	/**
	 * Takes the three fields in the order id, name, description and stores them without any check.
	 */
	public Discipline(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
