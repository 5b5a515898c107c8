/*
 * Holds one course resource file: its id, name, MIME type and size as strings, its remote and
 * local paths, a cover path and a download flag. Each field has its own getter and setter.
 */
package com.galvovex.dps.db.entity;

/**
 * A resource file of a course; a row of the material table.
 */
public class Material {
	private String id;
	private String name;
	private String mime_type;
	private String size;
	/** remote URL */
	private String file_path;
	private String local_path;
	private String cover_path;
	/** 1 when downloaded */
	private Integer download = 0;

	public Material() {
	}

	/**
	 * Fills the five fields that describe the remote file. local_path and cover_path stay null,
	 * and download keeps its initial 0 until the file is fetched.
	 */
	public Material(String id, String name, String mimeType, String size, String filePath) {
		this.id = id;
		this.name = name;
		this.mime_type = mimeType;
		this.size = size;
		this.file_path = filePath;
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

	public String getMime_type() {
		return mime_type;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getLocal_path() {
		return local_path;
	}

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	public String getCover_path() {
		return cover_path;
	}

	public void setCover_path(String cover_path) {
		this.cover_path = cover_path;
	}

	/**
	 * The field is a boxed Integer, so it reads back null after setDownload(null), and unboxing
	 * that into an int throws NullPointerException.
	 */
	public Integer getDownload() {
		return download;
	}

	public void setDownload(Integer download) {
		this.download = download;
	}
}
