package com.galvovex.dps.db.entity;

import java.io.File;

import com.galvovex.dps.utils.Constant;

/**
 * One e-textbook (from the cloud, the learning centre or a local import) with its download and
 * unpack state; a row of the textbook table.
 */
public class TextBook {
	private String textBookId;
	private String textBookName;
	private String coverUrl;
	private String coverLocal;
	private String coverName;
	private String fileUrl;
	private int finish;
	private int hasDeCompressed;
	private long time;
	private String description;
	private String discipline;
	private String netDiskPath;
	private String localBookName;
	private int grade;
	private int term;
	private String author;
	private String publisher;
	private String version;
	private int groupid;

	public String getTextBookId() {
		return textBookId;
	}

	public void setTextBookId(String textBookId) {
		this.textBookId = textBookId;
	}

	/** The book's id (its uuid), the same as {@link #getTextBookId()}. */
	public String getId() {
		return textBookId;
	}

	public String getTextBookName() {
		return textBookName;
	}

	public void setTextBookName(String textBookName) {
		this.textBookName = textBookName;
	}

	/** The book's title, the same as {@link #getTextBookName()}. */
	public String getBookName() {
		return textBookName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getCoverLocal() {
		return coverLocal;
	}

	public void setCoverLocal(String coverLocal) {
		this.coverLocal = coverLocal;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/** The downloaded .dpub, where the shelf's download puts it (named after the book). */
	public String getFileLocal() {
		return Constant.BASEPATH + "/download_dpub" + File.separator + textBookName + ".dpub";
	}

	/** 1 when the book's file is downloaded. */
	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	/** 1 when the book is unpacked. */
	public int getHasDeCompressed() {
		return hasDeCompressed;
	}

	public void setHasDeCompressed(int hasDeCompressed) {
		this.hasDeCompressed = hasDeCompressed;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The discipline (subject) id. */
	public String getDiscipline() {
		return discipline;
	}

	public void setDiscipline(String discipline) {
		this.discipline = discipline;
	}

	public String getNetDiskPath() {
		return netDiskPath;
	}

	public void setNetDiskPath(String netDiskPath) {
		this.netDiskPath = netDiskPath;
	}

	/** The folder name of the unpacked book under the downloads folder. */
	public String getLocalBookName() {
		return localBookName;
	}

	public void setLocalBookName(String localBookName) {
		this.localBookName = localBookName;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** The shelf group (bookgroup id, 0 = the default group). */
	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
}
