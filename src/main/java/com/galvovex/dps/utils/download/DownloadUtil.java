/*
 * Builds download file paths by joining a directory and a file name with the platform separator,
 * and gives each user a directory under a fixed root; the other constants are shared key and
 * suffix names.
 */
package com.galvovex.dps.utils.download;

import java.io.File;

public class DownloadUtil {
	public static final String DOWNLOAD_CONFIG = ".cfg";
	public static final String DOWNLOAD_TMP = ".tmp";
	public static final String DOWNLOAD_ROOT_PATH = "/mnt/sdcard/FounderClass/data/download";
	public static final String LOCAL_PATH_NAME = "localpath";
	public static final String URL_NAME = "url";
	public static final String COMPLETE_SIZE = "completesize";
	public static final String FILE_SIZE = "filesize";

	public final static String getTmpDownloadPath(String localPath,
			String filename) {
		// String.valueOf turns a null directory into the text "null" rather than throwing.
		return new StringBuilder(String.valueOf(localPath)).append(File.separatorChar)
				.append(filename).toString();
	}

	public final static String getRealDownloadPath(String path, String filename) {
		return new StringBuilder(String.valueOf(path)).append(File.separatorChar)
				.append(filename).toString();
	}

	public static String getDownloadPath(String userId) {
		// For example, user id "admin" gives the root followed by "/admin" on Android.
		return DOWNLOAD_ROOT_PATH + File.separatorChar + userId;
	}
}
