package com.galvovex.dps.utils.base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 texts, as the quiz page and the annotation page exchange them.
 */
public class Base64 {

	/**
	 * @return the Base64 text of the UTF-8 bytes of {@code text}, on one line
	 */
	public static String encode(String text) {
		try {
			return encodeBytes(text.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the UTF-8 text of the decoded bytes
	 */
	public static String decode(String text) {
		try {
			return new String(decodeBytes(text), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String encodeBytes(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

	static byte[] decodeBytes(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
