package com.galvovex.dps.utils.download;

/**
 * One file to download: its URL, the path it goes to, and the bytes known and done.
 */
public class DownloadResource {
	private String url;
	private String fileName;
	private long fileSize;
	private long completeSize;

	/**
	 * @param fileName the path of the finished file
	 */
	public DownloadResource(String url, String fileName) {
		this.url = url;
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	/** The file's whole length in bytes; 0 while unknown. */
	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}
}
