package com.galvovex.cebx.api.cmd;

/**
 * What a command sees: the engine's and the current book's objects, looked up by type.
 */
public interface Environment {

	/**
	 * @return the object registered under the type's simple name, or null
	 */
	<T> T get(Class<T> type);
}
