package com.galvovex.dps.utils.download.downloadfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Properties;

import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.galvovex.dps.utils.download.DownloadUtil;

/**
 * Downloads one file over HTTP into a .tmp file beside a .cfg record of its progress, resuming a
 * broken download with a Range request, and moves it to its place when complete. Its progress
 * goes to the listener DownloadFileManager holds for the URL. A stop or a failure hands the URL
 * back to DownloadFileManager as paused (a failure also reports its error flag).
 */
public class DownloaderTask extends Thread {
	private static final String TAG = "DownloaderTask";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private DownloadResource mResource;
	private volatile boolean isStop = false;
	private volatile boolean isFinish = false;

	public DownloaderTask(DownloadResource resource) {
		this.mResource = resource;
	}

	/**
	 * @return true once the file is completely downloaded
	 */
	public boolean isFinish() {
		return isFinish;
	}

	/**
	 * Asks the download to stop; it keeps what it has for a later resume.
	 */
	public void stopDownload() {
		isStop = true;
	}

	@Override
	public void run() {
		String url = mResource.getUrl();
		File target = new File(mResource.getFileName());
		String tmpPath = DownloadUtil.getTmpDownloadPath(DownloadFileManager.downloadTempPath, target.getName());
		File tmpFile = new File(tmpPath + DownloadUtil.DOWNLOAD_TMP);
		File cfgFile = new File(tmpPath + DownloadUtil.DOWNLOAD_CONFIG);

		DownloadListener listener = DownloadFileManager.getListenerMap().get(url);
		if (listener != null) {
			listener.beginDownload();
		}

		readConfig(cfgFile, tmpFile);
		int errorFlag = DownloadFileManager.All_RIGHT;
		boolean writing = false;
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			long completeSize = mResource.getCompleteSize();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (completeSize > 0) {
				conn.setRequestProperty("Range", "bytes=" + completeSize + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// the whole file: start again
				completeSize = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				LogTag.i(TAG, url + " answered " + code);
				errorFlag = DownloadFileManager.UNUSED_URL_FLAG;
				return;
			}
			long length = conn.getContentLength();
			if (length > 0) {
				mResource.setFileSize(completeSize + length);
				if (length > AndroidUtils.getAvailSpaceOnSDCard()) {
					errorFlag = DownloadFileManager.UN_AVAIL_DISK_SPACE;
					return;
				}
			}
			mResource.setCompleteSize(completeSize);

			writing = true;
			tmpFile.getParentFile().mkdirs();
			out = new FileOutputStream(tmpFile, completeSize > 0);
			writeConfig(cfgFile);
			writing = false;

			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int lastRate = -1;
			int count;
			while (!isStop && (count = in.read(buffer)) != -1) {
				writing = true;
				out.write(buffer, 0, count);
				writing = false;
				completeSize += count;
				mResource.setCompleteSize(completeSize);
				int rate = mResource.getFileSize() > 0 ? (int) (completeSize * 100 / mResource.getFileSize()) : 0;
				if (rate != lastRate) {
					lastRate = rate;
					listener = DownloadFileManager.getListenerMap().get(url);
					if (listener != null) {
						listener.downloading(rate);
					}
				}
			}
			in.close();
			writing = true;
			out.close();
			out = null;
			if (isStop) {
				return;
			}
			if (mResource.getFileSize() > 0 && completeSize < mResource.getFileSize()) {
				// the connection ended early: keep what came for a resume
				errorFlag = DownloadFileManager.BAD_NETWORK_FLAG;
				return;
			}
			if (target.exists()) {
				target.delete();
			}
			if (!tmpFile.renameTo(target)) {
				errorFlag = DownloadFileManager.FILE_HANDLER_ERROR_FLAG;
				return;
			}
			cfgFile.delete();
			isFinish = true;
		} catch (SocketTimeoutException e) {
			errorFlag = writing ? DownloadFileManager.FILE_HANDLER_ERROR_FLAG : DownloadFileManager.TIME_OUT_FLAG;
		} catch (IOException e) {
			LogTag.i(TAG, url + " " + e);
			errorFlag = writing ? DownloadFileManager.FILE_HANDLER_ERROR_FLAG : DownloadFileManager.BAD_NETWORK_FLAG;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (isFinish) {
				listener = DownloadFileManager.getListenerMap().get(url);
				DownloadFileManager.getInstance().clearByRes(mResource);
				if (listener != null) {
					listener.finishDownload(target.getAbsolutePath());
				}
				DownloadFileManager.getInstance().downloadNext();
			} else {
				writeConfig(cfgFile);
				listener = DownloadFileManager.getListenerMap().get(url);
				// to the paused queue, its listener told pause()
				DownloadFileManager.getInstance().pushDownloadByException(url);
				if (errorFlag != DownloadFileManager.All_RIGHT && listener != null) {
					listener.error(errorFlag);
				}
			}
		}
	}

	/**
	 * Takes up a download the record says was begun for this URL: its size so far is what the
	 * .tmp file holds.
	 */
	private void readConfig(File cfgFile, File tmpFile) {
		if (!cfgFile.exists() || !tmpFile.exists()) {
			return;
		}
		Properties cfg = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(cfgFile);
			cfg.load(in);
			if (mResource.getUrl().equals(cfg.getProperty(DownloadUtil.URL_NAME))) {
				mResource.setFileSize(Long.parseLong(cfg.getProperty(DownloadUtil.FILE_SIZE, "0")));
				mResource.setCompleteSize(tmpFile.length());
			}
		} catch (Exception e) {
			LogTag.i(TAG, "读下载记录失败：" + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void writeConfig(File cfgFile) {
		Properties cfg = new Properties();
		cfg.setProperty(DownloadUtil.LOCAL_PATH_NAME, mResource.getFileName());
		cfg.setProperty(DownloadUtil.URL_NAME, mResource.getUrl());
		cfg.setProperty(DownloadUtil.COMPLETE_SIZE, String.valueOf(mResource.getCompleteSize()));
		cfg.setProperty(DownloadUtil.FILE_SIZE, String.valueOf(mResource.getFileSize()));
		FileOutputStream out = null;
		try {
			cfgFile.getParentFile().mkdirs();
			out = new FileOutputStream(cfgFile);
			cfg.store(out, null);
		} catch (IOException e) {
			LogTag.i(TAG, "写下载记录失败：" + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
