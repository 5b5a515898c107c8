package com.galvovex.dps.view.userbehavior;

import org.json.JSONObject;

/**
 * A "rank" action, sent to the server as its JSON object.
 */
public class RankBehavior extends UserBehavior {

	private final JSONObject jsonObject;

	public RankBehavior(JSONObject jsonObject) {
		super("rank");
		this.jsonObject = jsonObject;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
