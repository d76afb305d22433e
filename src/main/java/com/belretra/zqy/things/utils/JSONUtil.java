/*
 * Reads a typed field from a JSONObject and returns the caller's default when the key is absent,
 * maps to JSON null, or cannot be converted, because each JSONException is caught and dropped.
 */
package com.belretra.zqy.things.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JSON工具类,为了防止JSON中不存在对应字段造成异常
 *
 */
public class JSONUtil {

	public static String getValue(JSONObject json, String name,
			String defaultValue) {
		try {
			if (!json.isNull(name)) {
				defaultValue = json.getString(name);
			}
		} catch (JSONException ex) {
		}
		return defaultValue;
	}

	/**
	 * getInt also accepts numeric strings and truncates decimals, so "7" and 7.9 both give 7.
	 */
	public static int getValue(JSONObject json, String name, int defaultValue) {
		try {
			if (!json.isNull(name)) {
				defaultValue = json.getInt(name);
			}
		} catch (JSONException ex) {
		}
		return defaultValue;
	}

	public static long getValue(JSONObject json, String name, long defaultValue) {
		try {
			if (!json.isNull(name)) {
				defaultValue = json.getLong(name);
			}
		} catch (JSONException ex) {
		}
		return defaultValue;
	}

	public static boolean getValue(JSONObject json, String name,
			boolean defaultValue) {
		try {
			if (!json.isNull(name)) {
				defaultValue = json.getBoolean(name);
			}
		} catch (JSONException ex) {
		}
		return defaultValue;
	}

}
