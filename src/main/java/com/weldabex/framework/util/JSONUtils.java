package com.weldabex.framework.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public abstract class JSONUtils {

	/**
	 * Whether the text is a JSON object or array.
	 */
	public static boolean isJSON(String text) {
		if (text == null)
			return false;
		String s = text.trim();
		try {
			if (s.startsWith("{")) {
				new JSONObject(s);
				return true;
			}
			if (s.startsWith("[")) {
				new JSONArray(s);
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}
}
