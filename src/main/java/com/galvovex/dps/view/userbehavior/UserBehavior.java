package com.galvovex.dps.view.userbehavior;

/**
 * A user's action that HttpManager reports to the server; its type ("rank" or "stats") says which
 * subclass it is.
 */
public abstract class UserBehavior {

	private final String type;

	protected UserBehavior(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
