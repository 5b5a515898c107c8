package com.galvovex.cebx.internal.cfg;

/**
 * What {@link com.galvovex.cebx.api.Configuration} collected, handed to the engine.
 */
public class ConfigurationImpl {

	private final Config config;

	public ConfigurationImpl(Config config) {
		this.config = config;
	}

	public Config getConfig() {
		return config;
	}
}
