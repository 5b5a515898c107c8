package com.galvovex.dps.utils.download;

/**
 * Told of one download's progress by DownloadFileManager and its tasks.
 */
public abstract class DownloadListener {

	public abstract void beginDownload();

	/**
	 * @param rate percent done, 0 to 100
	 */
	public abstract void downloading(int rate);

	/**
	 * @param errorFlag one of DownloadFileManager's *_FLAG values
	 */
	public abstract void error(int errorFlag);

	/**
	 * @param path the downloaded file
	 */
	public abstract void finishDownload(String path);

	public abstract void pause();

	public abstract void waiting();
}
