package com.galvovex.cebx.internal.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns objects into JSON and back, field by field, through Gson. Null fields are left out;
 * every other field, 0 and false included, is written, so that an int field such as a role whose
 * value is 0 arrives as 0 and not as the field's default. Fields absent from the JSON keep the
 * value the class's constructor gives them.
 */
public class JsonBinder {

	private final Gson mGson;

	private JsonBinder(Gson gson) {
		mGson = gson;
	}

	/**
	 * A binder that leaves null fields out of the JSON it writes.
	 */
	public static JsonBinder buildNonDefaultBinder() {
		return new JsonBinder(new Gson());
	}

	public String toJson(Object object) {
		return mGson.toJson(object);
	}

	/**
	 * Returns null for text that is not JSON of that class's shape.
	 */
	public <T> T fromJson(String json, Class<T> clazz) {
		try {
			return mGson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
