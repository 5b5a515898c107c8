package com.galvovex.dps.view.eduactionrecord.share;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.SynEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches, on a thread of its own, the records that others shared for a page or the whole book
 * (the learning centre's getShareRecord), with their folders (thumbnails and files, unzipped under
 * the owner's folder), and adds them to the record dialog's data source as shared to this user
 * (share state 1, read-only).
 */
public class GetShareEducationRecordManager {

	/** 1 while no request runs; another request may start only then */
	public static int state = 1;

	/**
	 * @param page the 0-based page, or -1 for the whole book
	 */
	public static void getShareRecord(final Context context, final List<EducationRecord> dataSource,
			final String userId, final String bookId, final int page,
			final EducationRecordDialog.OnFinishGetShareData callBack) {
		state = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fetch(context, dataSource, userId, bookId, page, callBack);
				} finally {
					state = 1;
				}
			}
		}).start();
	}

	private static void fetch(Context context, List<EducationRecord> dataSource, String userId, String bookId,
			int page, EducationRecordDialog.OnFinishGetShareData callBack) {
		JSONObject answer = SynEducationRecordManager.requestApi(context, "getShareRecord", "user_id", userId,
				"book_id", bookId, "page", String.valueOf(page));
		JSONArray data = SynEducationRecordManager.isSuccess(answer) ? answer.optJSONArray("data") : null;
		if (data == null) {
			callBack.onFailedGetData("获取分享数据失败");
			return;
		}
		List<EducationRecord> shared = new ArrayList<EducationRecord>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			EducationRecord record = item == null ? null : EducationRecordUtil.jsonToEducationRecord(item.toString());
			if (record == null) {
				continue;
			}
			record.setShareState(EducationRecordUtil.OTHERSHARERECORD);
			String url = item.optString("fileName");
			if (!url.equals("")) {
				SynEducationRecordManager.fetchFolder(url,
						new File(EducationRecordUtil.getICONFileDownloadManager(userId, bookId), record.getId()
								+ EducationRecordUtil.ZIP),
						new File(EducationRecordUtil.getFileName(record.getUserId(), record.getId(), null)));
			}
			shared.add(record);
		}
		synchronized (dataSource) {
			for (EducationRecord record : shared) {
				boolean known = false;
				for (EducationRecord old : dataSource) {
					known |= record.getId().equals(old.getId());
				}
				if (!known) {
					dataSource.add(record);
				}
			}
		}
		callBack.onFinishGetData();
	}
}
