package com.weldabex.framework.util;

import com.weldabex.framework.dao.util.Sorter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts data sent by ExtJS clients.
 */
public abstract class ExtjsDataConvertor {

	/**
	 * ExtJS sort JSON, an array of {"property", "direction"} or one such object, to a Sorter.
	 */
	public static Sorter convertSorter(String json) {
		String s = json.trim();
		JSONArray array = s.startsWith("[") ? new JSONArray(s) : new JSONArray().put(new JSONObject(s));
		Sorter sorter = new Sorter();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if ("DESC".equalsIgnoreCase(o.optString("direction")))
				sorter.desc(o.getString("property"));
			else
				sorter.asc(o.getString("property"));
		}
		return sorter;
	}
}
