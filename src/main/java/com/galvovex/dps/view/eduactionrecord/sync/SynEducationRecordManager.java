package com.galvovex.dps.view.eduactionrecord.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-way sync of a user's records of one book with the learning centre (pref "serverIP"), on a
 * thread of its own, one sync at a time:
 * <ol>
 * <li>the deletions logged in the book's tempDeleteFile go to recordDelete;</li>
 * <li>each record queued under fileLoadManager or fileSyncShareManager (a folder named by its id, made
 * on save or change) goes to recordUpload with its folder zipped, and so does each record JSON left in
 * tempSendManager (finished quizzes);</li>
 * <li>the records of recordList that are missing here or newer there are fetched, unzipped into their
 * folders and stored.</li>
 * </ol>
 * The progress shows in EducationRecordNotifyDialog; a record dialog that asked for the sync reloads.
 */
public class SynEducationRecordManager {

	private static final String TAG = "SynEducationRecordManager";

	public static volatile boolean isSyncUploadFinish = true;
	public static volatile boolean isSyncDownloadFinish = true;

	public static boolean isFinishSync() {
		return isSyncUploadFinish && isSyncDownloadFinish;
	}

	public static void SyncEducationRecord(final Context context, final String userId, final String bookId,
			final EducationRecordDialog dialog) {
		synchronized (SynEducationRecordManager.class) {
			if (!isFinishSync()) {
				if (dialog != null) {
					dialog.showToast("正在同步，请稍候");
				}
				return;
			}
			isSyncUploadFinish = false;
			isSyncDownloadFinish = false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				sync(context, userId, bookId, dialog);
			}
		}).start();
	}

	private static void sync(Context context, String userId, String bookId, EducationRecordDialog dialog) {
		final EducationRecordNotifyDialog notify = EducationRecordNotifyDialog.getInstance(bookId);
		if (notify != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notify.show();
				}
			});
		}
		EducationRecordDao dao = new EducationRecordDao(context);
		int failed = 0;
		try {
			sendDeletions(context, userId, bookId);
			failed = upload(context, dao, userId, bookId, notify);
		} finally {
			isSyncUploadFinish = true;
		}
		if (notify != null) {
			notify.showUploadText(0, failed);
		}
		try {
			download(context, dao, userId, bookId, notify);
		} finally {
			isSyncDownloadFinish = true;
		}
		if (notify != null) {
			notify.showDownloadText(0);
		}
		if (dialog != null) {
			dialog.getmHandler().sendEmptyMessage(EducationRecordDialog.RELOAD_DATASOURCE);
		}
	}

	/** Sends the delete log; what was logged while the request ran stays for the next sync. */
	private static void sendDeletions(Context context, String userId, String bookId) {
		String path = EducationRecordUtil.getFileDeleteManager(userId, bookId);
		String log = FileHandlerUtil.readFile(path);
		if (log == null || log.trim().equals("")) {
			return;
		}
		try {
			int sent = new JSONArray(log).length();
			if (isSuccess(requestApi(context, "recordDelete", "user_id", userId, "records", log))) {
				JSONArray now = new JSONArray(FileHandlerUtil.readFile(path));
				JSONArray rest = new JSONArray();
				for (int i = sent; i < now.length(); i++) {
					rest.put(now.get(i));
				}
				FileHandlerUtil.saveFile(path, rest.length() == 0 ? "" : rest.toString());
			}
		} catch (JSONException e) {
			LogTag.i(TAG, "删除记录日志无法解析：" + e.getMessage());
		}
	}

	/** @return how many queued records could not be uploaded */
	private static int upload(Context context, EducationRecordDao dao, String userId, String bookId,
			EducationRecordNotifyDialog notify) {
		String bookName = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("book_name", "");
		// queue folders by record id; a record can be queued in both trees
		Map<String, List<File>> queued = new LinkedHashMap<String, List<File>>();
		for (String tree : new String[] { EducationRecordUtil.getFileUploadManager(userId, bookId),
				EducationRecordUtil.getFileShareSynManager(userId, bookId) }) {
			File[] folders = FileHandlerUtil.getAllDirectory(tree);
			for (int i = 0; folders != null && i < folders.length; i++) {
				if (!queued.containsKey(folders[i].getName())) {
					queued.put(folders[i].getName(), new ArrayList<File>());
				}
				queued.get(folders[i].getName()).add(folders[i]);
			}
		}
		List<File> jsons = new ArrayList<File>();
		File[] sendFiles = FileHandlerUtil.getAllFiles(EducationRecordUtil.getFileSendManager(userId, bookId));
		for (int i = 0; sendFiles != null && i < sendFiles.length; i++) {
			if (sendFiles[i].getName().endsWith(EducationRecordUtil.JSON)) {
				jsons.add(sendFiles[i]);
			}
		}
		int remaining = queued.size() + jsons.size();
		int failed = 0;
		for (Map.Entry<String, List<File>> entry : queued.entrySet()) {
			EducationRecord record = dao.getEducationRecordByID(entry.getKey());
			// a record deleted since it was queued went with the delete log
			if (record == null || uploadRecord(context, userId, bookId,
					EducationRecordUtil.educationRecordToJson(record, bookName),
					new File(EducationRecordUtil.getFileName(userId, record.getId(), null)))) {
				for (File folder : entry.getValue()) {
					FileHandlerUtil.deleteDirectory(folder.getPath());
				}
			} else {
				failed++;
			}
			remaining--;
			if (notify != null) {
				notify.showUploadText(remaining, failed);
			}
		}
		for (File json : jsons) {
			if (uploadRecord(context, userId, bookId, FileHandlerUtil.readFile(json.getPath()), null)) {
				json.delete();
			} else {
				failed++;
			}
			remaining--;
			if (notify != null) {
				notify.showUploadText(remaining, failed);
			}
		}
		return failed;
	}

	/** recordUpload of one record's JSON, with its folder zipped if it holds files. */
	private static boolean uploadRecord(Context context, String userId, String bookId, String json, File folder) {
		List<Part> parts = new ArrayList<Part>();
		parts.add(new StringPart("user_id", userId, "UTF-8"));
		parts.add(new StringPart("book_id", bookId, "UTF-8"));
		parts.add(new StringPart("record", json, "UTF-8"));
		File zip = null;
		try {
			String[] files = folder == null ? null : folder.list();
			if (files != null && files.length > 0) {
				zip = new File(EducationRecordUtil.getFileSendManager(userId, bookId), folder.getName()
						+ EducationRecordUtil.ZIP);
				zip(folder, zip);
				parts.add(new FilePart(HttpRequestManager.FILE_FIELD, zip));
			}
			HttpResponse response = HttpRequestManager.postParts(getServer(context) + "/api?method=recordUpload",
					parts.toArray(new Part[parts.size()]));
			return response.getStatusLine().getStatusCode() == 200
					&& isSuccess(new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8")));
		} catch (Exception e) {
			LogTag.i(TAG, "上传记录失败：" + e.getMessage());
			return false;
		} finally {
			if (zip != null) {
				zip.delete();
			}
		}
	}

	private static void download(Context context, EducationRecordDao dao, String userId, String bookId,
			EducationRecordNotifyDialog notify) {
		JSONObject answer = requestApi(context, "recordList", "user_id", userId, "book_id", bookId);
		JSONArray data = isSuccess(answer) ? answer.optJSONArray("data") : null;
		if (data == null) {
			return;
		}
		List<JSONObject> wanted = new ArrayList<JSONObject>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			EducationRecord remote = item == null ? null : EducationRecordUtil.jsonToEducationRecord(item.toString());
			if (remote != null) {
				EducationRecord local = dao.getEducationRecordByID(remote.getId());
				if (local == null || local.getTimeCreated() < remote.getTimeCreated()) {
					wanted.add(item);
				}
			}
		}
		int remaining = wanted.size();
		if (notify != null) {
			notify.showDownloadText(remaining);
		}
		for (JSONObject item : wanted) {
			EducationRecord remote = EducationRecordUtil.jsonToEducationRecord(item.toString());
			String url = item.optString("fileName");
			boolean fetched = url.equals("") || fetchFolder(url,
					new File(EducationRecordUtil.getFileDownloadManager(userId, bookId), remote.getId() + EducationRecordUtil.ZIP),
					new File(EducationRecordUtil.getFileName(remote.getUserId(), remote.getId(), null)));
			if (fetched && !dao.updateEducationRecordByID(remote)) {
				dao.save(remote);
			}
			remaining--;
			if (notify != null) {
				notify.showDownloadText(remaining);
			}
		}
	}

	/**
	 * Downloads a zipped record folder and unpacks it in place of the folder.
	 *
	 * @return false if the download or the unpacking failed
	 */
	public static boolean fetchFolder(String url, File zip, File folder) {
		try {
			HttpResponse response = HttpRequestManager.doHttpGetRequest(url);
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			zip.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(zip);
			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			File unpacked = new File(folder.getPath() + ".unpack");
			FileHandlerUtil.deleteDirectory(unpacked.getPath());
			unpacked.mkdirs();
			try {
				unzip(zip, unpacked);
				FileHandlerUtil.deleteDirectory(folder.getPath());
				if (!unpacked.renameTo(folder)) {
					unzip(zip, folder);
				}
			} finally {
				FileHandlerUtil.deleteDirectory(unpacked.getPath());
			}
			return true;
		} catch (IOException e) {
			LogTag.i(TAG, "下载记录失败：" + url + " " + e.getMessage());
			return false;
		} finally {
			zip.delete();
		}
	}

	/** The files of a folder, by their paths inside it, into a zip file. */
	private static void zip(File folder, File zip) throws IOException {
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			addToZip(out, folder, "");
		} finally {
			out.close();
		}
	}

	private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				addToZip(out, files[i], prefix + files[i].getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + files[i].getName()));
			InputStream in = new BufferedInputStream(new FileInputStream(files[i]));
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	/** Unpacks a zip into the folder, skipping entries that would land outside it. */
	private static void unzip(File zip, File folder) throws IOException {
		String root = folder.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(folder, entry.getName());
				if (entry.isDirectory() || !target.getCanonicalPath().startsWith(root)) {
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}

	private static String getServer(Context context) {
		return context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("serverIP", "");
	}

	/**
	 * Posts the fields (name, value, name, value, ...) to a learning-centre method.
	 *
	 * @return the answer, or null if there was none (no connection, not 200, not JSON)
	 */
	public static JSONObject requestApi(Context context, String method, String... fields) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			list.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		try {
			HttpResponse response = HttpRequestManager.postForm(getServer(context) + "/api?method=" + method, list);
			if (response.getStatusLine().getStatusCode() == 200) {
				return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			LogTag.i(TAG, method + " 请求失败：" + e.getMessage());
		}
		return null;
	}

	/** Whether the learning centre answered success 1. */
	public static boolean isSuccess(JSONObject answer) {
		return answer != null && answer.optInt("success") == 1;
	}
}
