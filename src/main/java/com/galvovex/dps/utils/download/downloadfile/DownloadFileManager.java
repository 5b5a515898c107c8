/*
 * Tracks downloads by URL across three static queues: active (downloadingQueue), waiting
 * (startQueue) and paused (pauseQueue). It also keeps one DownloaderTask per URL in downloaders
 * and one listener per URL in listenerMap. startDownload acts as a toggle that moves a URL between
 * these queues and starts a task when a slot is free. downloadNext promotes the oldest waiting
 * entry, and pauseDownload and pushDownloadByException call it. setContext must run before
 * initWorkspace, which resolves the per-user directory from the "data" preferences.
 */
package com.galvovex.dps.utils.download.downloadfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.galvovex.dps.utils.download.DownloadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DownloadFileManager {
	/**
	 * Caps active downloads, so with a value of 1 a second request waits in startQueue.
	 */
	private static final int DOWNLOAD_MAX = 1;
	private static DownloadFileManager instance = null;
	private static SharedPreferences sp = null;
	public static Context mContext;

	public static Map<String, DownloaderTask> downloaders = new HashMap<String, DownloaderTask>();
	private static Map<String, DownloadListener> listenerMap = new HashMap<String, DownloadListener>();
	public static Map<String, DownloadResource> downloadingQueue = new LinkedHashMap<String, DownloadResource>(
			1);
	/**
	 * Insertion order makes this a first-in, first-out queue, because downloadNext takes its first
	 * key.
	 */
	public static Map<String, DownloadResource> startQueue = new LinkedHashMap<String, DownloadResource>();
	public static Map<String, DownloadResource> pauseQueue = new LinkedHashMap<String, DownloadResource>();

	public static String downloadTempPath = null;
	/**
	 * closeDownloadTask resets this to null, so the next startDownload reads the workspace again.
	 */
	public static String userId = null;

	/**
	 * Get instance
	 * 
	 * @return DownloadFileManager
	 */
	public synchronized static DownloadFileManager getInstance() {
		if (instance == null) {
			instance = new DownloadFileManager();
		}
		return instance;
	}

	public static final String BAD_NETWORK = "网络连接异常";
	public static final String UNUSED_URL = "此链接不可用";
	public static final String TIME_OUT = "请求超时";
	public static final String UN_AVAIL_SPACE = "本地存储空间不足";
	public static final String FILE_HANDLER_ERROR = "文件操作失败";

	public static final int All_RIGHT = 0;
	public static final int BAD_NETWORK_FLAG = 1;
	public static final int UNUSED_URL_FLAG = 2;
	public static final int TIME_OUT_FLAG = 3;
	public static final int UN_AVAIL_DISK_SPACE = 4;
	public static final int FILE_HANDLER_ERROR_FLAG = 5;

	/**
	 * Returns "" for All_RIGHT or any unknown code; for example, 3 gives the timeout message.
	 */
	public static String getErrorMsgFromErrorCord(int error) {
		String msg = "";
		switch (error) {
		case BAD_NETWORK_FLAG:
			msg = BAD_NETWORK;
			break;
		case UNUSED_URL_FLAG:
			msg = UNUSED_URL;
			break;
		case TIME_OUT_FLAG:
			msg = TIME_OUT;
			break;
		case UN_AVAIL_DISK_SPACE:
			msg = UN_AVAIL_SPACE;
			break;
		case FILE_HANDLER_ERROR_FLAG:
			msg = FILE_HANDLER_ERROR;
			break;
		default:
			break;
		}
		return msg;
	}

	/**
	 * Registers the listener for the URL even when the URL is in no queue, then replays its
	 * current state. An active URL gets beginDownload and a percent, a waiting URL gets waiting
	 * and a percent, and a paused URL gets a percent and then pause. Returns true only for active
	 * or waiting URLs.
	 */
	public boolean refreshListener(String url, String fileName,
			DownloadListener listener) {
		boolean flag = false;
		if (null != listener) {
			listenerMap.put(url, listener);
			if (downloadingQueue.containsKey(url)) {
				flag = true;
				listener.beginDownload();
				DownloadResource co = downloadingQueue.get(url);
				if (co != null) {
					long fileLength = co.getFileSize();
					long completeLength = co.getCompleteSize();
					int rate = 0;

					// Skipping a zero size avoids a division by zero. With 512 of 2048 bytes,
					// 51200.0 / 2048 truncates to a rate of 25.
					if (fileLength > 0) {
						double ss = completeLength * 100.00;
						double dd = fileLength;
						rate = (int) (ss / dd);
						listener.downloading(rate);
					}

				}
			} else if (startQueue.containsKey(url)) {
				flag = true;
				listener.waiting();
				DownloadResource co = startQueue.get(url);
				if (co != null) {
					long fileLength = co.getFileSize();
					long completeLength = co.getCompleteSize();
					int rate = 0;

					if (fileLength > 0) {
						double ss = completeLength * 100.00;
						double dd = fileLength;
						rate = (int) (ss / dd);
						listener.downloading(rate);
					}

				}
			} else if (pauseQueue.containsKey(url)) {
				DownloadResource co = pauseQueue.get(url);
				if (co != null) {
					long fileLength = co.getFileSize();
					long completeLength = co.getCompleteSize();
					int rate = 0;

					if (fileLength > 0) {
						double ss = completeLength * 100.00;
						double dd = fileLength;
						rate = (int) (ss / dd);
						listener.downloading(rate);
					}

				}
				listener.pause();
			}
		}
		return flag;

	}

	public static void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Needs mContext set first. The preferences object is cached after the first call, and a
	 * missing id falls back to "admin".
	 */
	public void initWorkspace() {
		if (sp == null) {
			sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		}
		userId = sp.getString("user_id", "admin");
		downloadTempPath = DownloadUtil.getDownloadPath(userId);
	}

	public DownloadFileManager() {

	}

	public void startDownload(String url, String fileName,
			DownloadListener listener) {

		// The workspace is resolved again on every call while the id is unset or still the default
		// "admin".
		if (userId == null || userId.equals("") || userId.equals("admin")) {
			initWorkspace();
		}

		// fileName is a full path. A file that already exists is reported as finished at once and
		// never queued.
		File source = new File(fileName);
		if (source.exists()) {
			if (listener != null) {
				listener.finishDownload(fileName);
			}

		} else {
			source = new File(fileName).getParentFile();
			if (!source.exists()) {
				source.mkdirs();
			}

			synchronized (downloadingQueue) {
				synchronized (pauseQueue) {

					synchronized (startQueue) {
						synchronized (downloaders) {
							// 是否已经存在于正在下载队列中
							if (downloadingQueue.containsKey(url)) {
								// A second request for an active URL acts as a pause.
								pauseDownload(url);

							} else if (pauseQueue.containsKey(url)) {
								// 下载数量是否超过最大值
								Set<String> keySet = downloadingQueue.keySet();
								// retainAll on the key view removes from downloadingQueue any
								// entry that has no task in downloaders, so a stale entry does not
								// hold the single slot.
								keySet.retainAll(downloaders.keySet());
								if (downloadingQueue.size() < DOWNLOAD_MAX) {
									DownloadResource d = pauseQueue.remove(url);
									// 继续下载
									DownloaderTask downloader = new DownloaderTask(
											d);
									downloadingQueue.put(url, d);
									listenerMap.put(url, listener);
									downloaders.put(url, downloader);
									downloader.start();
								} else {
									// Resuming while the slot is taken sends the URL to the
									// waiting queue instead.
									startQueue.put(url, pauseQueue.remove(url));
									listenerMap.put(url, listener);
									if (listener != null) {
										listener.waiting();
									}
								}
							} else if (startQueue.containsKey(url)) {
								// A waiting URL toggles to paused, and its listener is dropped so
								// it gets no more callbacks.
								pauseQueue
										.put(url, startQueue.remove(url));
								if (listener != null) {
									listener.pause();
								}
								clearListener(url);
							} else {
								Set<String> keySet = downloadingQueue.keySet();
								keySet.retainAll(downloaders.keySet());
								// A new URL starts at once if the slot is free; otherwise it
								// waits.
								if (downloadingQueue.size() < DOWNLOAD_MAX) {
									DownloadResource d = new DownloadResource(
											url, fileName);
									DownloaderTask downloader = new DownloaderTask(
											d);
									downloadingQueue.put(d.getUrl(), d);
									listenerMap.put(url, listener);
									downloaders.put(url, downloader);
									downloader.start();
								} else {
									DownloadResource d = new DownloadResource(
											url, fileName);
									startQueue.put(url, d);
									listenerMap.put(url, listener);
									if (listener != null) {
										listener.waiting();
									}
								}

							}

						}
					}
				}
			}

		}

	}

	/**
	 * Only stops the running task; the entry stays in downloadingQueue and downloaders here, and
	 * downloadNext is then asked to fill any free slot.
	 */
	public void pauseDownload(String url) {
		synchronized (downloadingQueue) {
			synchronized (downloaders) {
				if (downloadingQueue.containsKey(url)) {
					DownloaderTask downloader = downloaders.get(url);
					if (downloader != null && !downloader.isFinish()) {
						downloader.stopDownload();
					}
				}
				downloadNext();
			}
		}
	}

	// 下载失败处理
	protected void pushDownloadByException(String url) {
		// Failure path. If the task has already finished it returns before downloadNext runs.
		// Otherwise it stops and removes the task, moves the entry to pauseQueue, notifies pause,
		// drops the listener and promotes the next waiting URL.
		synchronized (downloadingQueue) {
			synchronized (pauseQueue) {
				synchronized (downloaders) {
					// 不在下载队列中 什么也不做
					if (downloadingQueue.containsKey(url)) {
						// 停止下载进程
						if (downloaders.get(url) != null) {
							DownloaderTask dTask = downloaders.get(url);
							if (dTask.isFinish()) {
								return;
							}
							dTask.stopDownload();
							downloaders.remove(url);
						}
						// 放入暂停队列 通知各界面
						pauseQueue.put(url, downloadingQueue.remove(url));

						DownloadListener listener = getListenerMap().get(url);
						if (listener != null) {
							listener.pause();
						}
						clearListener(url);
					}
					downloadNext();
				}
			}
		}
	}

	/**
	 * Prunes entries that have no task, then starts the oldest waiting resource if the slot is
	 * free. The listener registered earlier by startDownload stays in listenerMap and is not set
	 * again here.
	 */
	public synchronized void downloadNext() {
		synchronized (downloadingQueue) {
			synchronized (startQueue) {
				synchronized (downloaders) {
					Set<String> keySet = downloadingQueue.keySet();
					keySet.retainAll(downloaders.keySet());
					// 下载数量是否低于最大值
					if (downloadingQueue.size() < DOWNLOAD_MAX
							&& startQueue.size() > 0) {
						// 在队列中取出第一个
						Iterator<String> it = startQueue.keySet().iterator();
						String start = it.next();
						DownloadResource dRes = startQueue.remove(start);
						// 开始下载
						DownloaderTask downloader = new DownloaderTask(dRes);
						downloadingQueue.put(dRes.getUrl(), dRes);
						downloaders.put(dRes.getUrl(), downloader);
						downloader.start();
					}
				}
			}
		}
	}

	public void clearListener(String url) {
		listenerMap.remove(url);
	}

	/**
	 * Removes a resource from the active map, the task map and the listener map, but does not
	 * start the next waiting download.
	 */
	public void clearByRes(DownloadResource mDownloadResource) {
		if (mDownloadResource != null) {
			synchronized (downloadingQueue) {
				synchronized (downloaders) {
					String url = mDownloadResource.getUrl();
					downloadingQueue.remove(url);
					downloaders.remove(url);
					clearListener(url);
					LogTag.i("执行下载完成清除操作","执行下载完成清除操作");
				}
			}
		}

	}

	private synchronized void clearAllListener() {
		listenerMap.clear();
	}

	/**
	 * Stops every active task and empties all queues and listeners without taking the queue locks.
	 * Setting userId to null forces initWorkspace on the next start.
	 */
	public void closeDownloadTask() {
		// 下载列表
		Set<String> downingkey = downloadingQueue.keySet();
		Iterator<String> it = downingkey.iterator();
		String keyStr = "";
		String url = null;
		while (it.hasNext()) {
			keyStr = it.next();
			url = null;
			if (downloadingQueue.get(keyStr) != null) {
				url = downloadingQueue.get(keyStr).getUrl();
			}
			// 停止下载线程
			DownloaderTask task = downloaders.remove(url);
			if (task != null) {
				task.stopDownload();
			}
		}
		downloadingQueue.clear();
		// 等待队列
		Set<String> startKey = startQueue.keySet();
		it = startKey.iterator();
		while (it.hasNext()) {
			url = null;
			keyStr = it.next();
			if (startQueue.get(keyStr) != null) {
				url = startQueue.get(keyStr).getUrl();
			}
			downloaders.remove(url);
		}
		startQueue.clear();

		// 暂停队列
		Set<String> pausetKey = pauseQueue.keySet();
		it = pausetKey.iterator();
		while (it.hasNext()) {
			url = null;
			keyStr = it.next();
			if (startQueue.get(keyStr) != null) {
				url = startQueue.get(keyStr).getUrl();
			}
			downloaders.remove(url);
		}
		downloaders.clear();
		pauseQueue.clear();

		// 清除监听
		clearAllListener();
		// The next startDownload sees a null id and calls initWorkspace again.
		userId = null;
	}

	public static Map<String, DownloadListener> getListenerMap() {
		return listenerMap;
	}

	/**
	 * True when the URL is active, waiting or paused; false otherwise.
	 */
	public boolean isInTaskQueue(String url) {
		synchronized (downloadingQueue) {
			synchronized (startQueue) {
				synchronized (pauseQueue) {
					if (downloadingQueue.containsKey(url)) {
						return true;
					} else if (startQueue.containsKey(url)) {
						return true;
					} else if (pauseQueue.containsKey(url)) {
						return true;
					}

					return false;
				}

			}
		}
	}

}
