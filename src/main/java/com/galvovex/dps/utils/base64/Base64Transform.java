package com.galvovex.dps.utils.base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 for texts sent to the learning centre and for the stored main.xml.
 */
public class Base64Transform {

	/**
	 * @return the Base64 text of the UTF-8 bytes of {@code text}
	 */
	public static String encode(String text) throws UnsupportedEncodingException {
		return Base64.encodeBytes(text.getBytes("utf-8"));
	}

	/**
	 * @return the decoded bytes, one char each (ISO-8859-1), as callers turn them back into bytes
	 */
	public static String decode(String text) throws UnsupportedEncodingException {
		return new String(Base64.decodeBytes(text), "iso-8859-1");
	}
}
