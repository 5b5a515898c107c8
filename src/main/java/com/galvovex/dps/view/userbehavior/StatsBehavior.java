package com.galvovex.dps.view.userbehavior;

import org.json.JSONObject;

/**
 * A "stats" action, sent to the server as its JSON object.
 */
public class StatsBehavior extends UserBehavior {

	private final JSONObject jsonObject;

	public StatsBehavior(JSONObject jsonObject) {
		super("stats");
		this.jsonObject = jsonObject;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
