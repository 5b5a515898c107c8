package com.galvovex.dps.founderclass;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
