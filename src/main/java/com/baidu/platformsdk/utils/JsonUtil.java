/*
 * Reads JSON without exceptions for missing data. Every getter first returns null for a null
 * object, and the string and number getters also return null for an absent key or JSON null. The
 * alias methods forward to these getters unchanged. parse is the one method that throws.
 */
package com.baidu.platformsdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Null-tolerant JSON reads: absent keys, JSON null and a null object give null.
 */
public class JsonUtil {

	public static Object parse(byte[] data, String charset) throws Exception {
		// Returns whatever the first token is: a JSONObject, a JSONArray, a String, a Number, a
		// Boolean or JSONObject.NULL. An unsupported charset name or malformed text throws.
		return new JSONTokener(new String(data, charset)).nextValue();
	}

	public static String getString(JSONObject json, String key) {
		// isNull is true both for a missing key and for an explicit JSON null.
		if (json == null || json.isNull(key)) {
			return null;
		}
		// Non-string values are turned into text, so {"a":5} gives "5".
		return json.optString(key, null);
	}

	public static String optString(JSONObject json, String key) {
		return getString(json, key);
	}

	/** A number, or text that reads as one. */
	public static Number getNumber(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		Object v = json.opt(key);
		if (v instanceof Number) {
			return (Number) v;
		}
		try {
			String s = String.valueOf(v).trim();
			// Text containing "." is parsed as a Double and other text as a Long. So "12.5" gives
			// 12.5 and "42" gives 42, but "1e3" and true both fail and give null.
			return s.contains(".") ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Number optNumber(JSONObject json, String key) {
		return getNumber(json, key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		// optJSONArray also returns null when the value exists but is not an array.
		return json == null ? null : json.optJSONArray(key);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		return getJSONArray(json, key);
	}

	public static JSONArray optJSONArray(JSONObject json, String key) {
		return getJSONArray(json, key);
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}
}
