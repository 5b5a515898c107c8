package com.galvovex.dps.utils.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud platform's answer to a version check: whether a newer build is out, where its apk is
 * and what changed.
 */
public class Update {
	private int state;
	private String downloadUrl;
	private String updateLog;

	/**
	 * @param data the answer's "data" object: "state" (1 = newer build), "downloadUrl" and
	 *            "updateLog"
	 */
	public static Update parse(JSONObject data) throws JSONException {
		Update update = new Update();
		update.state = data.getInt("state");
		update.downloadUrl = data.optString("downloadUrl");
		update.updateLog = data.optString("updateLog");
		return update;
	}

	public int getState() {
		return state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateLog() {
		return updateLog;
	}
}
