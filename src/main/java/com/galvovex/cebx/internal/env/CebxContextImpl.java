package com.galvovex.cebx.internal.env;

import java.util.HashMap;

/**
 * A set of named objects that an environment searches; an object is registered under its type's
 * simple name.
 */
public class CebxContextImpl {

	private final HashMap<String, Object> objects = new HashMap<String, Object>();

	public void set(String name, Object value) {
		synchronized (objects) {
			objects.put(name, value);
		}
	}

	/**
	 * @return the object registered under the type's simple name, or null
	 */
	public <T> T get(Class<T> type) {
		synchronized (objects) {
			return type.cast(objects.get(type.getSimpleName()));
		}
	}
}
