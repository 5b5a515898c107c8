package com.galvovex.cebx.internal.utils;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the values of the book's plist files into the types the models hold.
 */
public final class TypeConverter {

	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	private TypeConverter() {
	}

	/**
	 * @return a number or a numeric text as an int, 0 when absent
	 */
	public static int parseInt(Object value) {
		return parseInt(value, 0);
	}

	public static int parseInt(Object value, int def) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null) {
			return def;
		}
		return Integer.parseInt(value.toString().trim());
	}

	public static float parseFloat(Object value, float def) {
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		if (value == null) {
			return def;
		}
		return Float.parseFloat(value.toString().trim());
	}

	/**
	 * @return a plist true/false, or a text "true", "YES" or "1" as true
	 */
	public static boolean parseBoolean(Object value, boolean def) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value == null) {
			return def;
		}
		String text = value.toString().trim();
		return "true".equalsIgnoreCase(text) || "YES".equalsIgnoreCase(text) || "1".equals(text);
	}

	public static String parseString(Object value) {
		return parseString(value, null);
	}

	public static String parseString(Object value, String def) {
		return value == null ? def : value.toString();
	}

	/**
	 * @return the path relative to the book folder joined to it, or null when absent
	 */
	public static String parseFilePath(Object value, String journalDataPath) {
		if (value == null || value.toString().length() == 0) {
			return null;
		}
		return journalDataPath + File.separator + value;
	}

	/**
	 * Reads a box "{{x, y}, {width, height}}" in design pixels.
	 * 
	 * @return the box in render pixels, or null when absent
	 */
	public static Box parseBox(Object value, float pixelValue) {
		if (value == null) {
			return null;
		}
		float[] n = parseNumbers(value.toString());
		return new Box(Math.round(n[0] * pixelValue), Math.round(n[1] * pixelValue),
				Math.round(n[2] * pixelValue), Math.round(n[3] * pixelValue));
	}

	/**
	 * Reads a size "{width, height}".
	 */
	public static int[] parseSize(Object value) {
		float[] n = parseNumbers(value.toString());
		return new int[] { (int) n[0], (int) n[1] };
	}

	/**
	 * @return the dicts of a plist array, an empty list when absent
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Map<String, Object>> parseArrayList(Object value) {
		if (value == null) {
			return new ArrayList<Map<String, Object>>();
		}
		return (ArrayList<Map<String, Object>>) value;
	}

	/**
	 * Reads a plist file (UTF-8) whose top element is a dict.
	 */
	public static Map<String, Object> parsePlist(File file) throws IOException {
		byte[] bytes = FileUtils.ReadFileByBytes(file.getAbsolutePath());
		if (bytes == null) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		return parsePlist(bytes);
	}

	public static Map<String, Object> parsePlist(byte[] bytes) throws IOException {
		try {
			return Plist.fromXml(new String(bytes, "utf-8"));
		} catch (XmlParseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static float[] parseNumbers(String text) {
		ArrayList<Float> numbers = new ArrayList<Float>();
		Matcher matcher = NUMBER.matcher(text);
		while (matcher.find()) {
			numbers.add(Float.valueOf(matcher.group()));
		}
		float[] result = new float[numbers.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = numbers.get(i);
		}
		return result;
	}
}
