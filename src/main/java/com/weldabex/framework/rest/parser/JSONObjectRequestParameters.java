/*
 * Exposes a JSONObject as named request parameters and converts values on demand. Plain lookups
 * return the raw JSON value, or null when the key is missing. The typed lookup reads through
 * getParameter(name) and converts to Date, arrays, List or enums. setParameter writes into the
 * same wrapped object, while clone builds an independent copy.
 */
package com.weldabex.framework.rest.parser;

import com.weldabex.framework.rest.RequestParameters;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * request parameters and JSONObject
 *
 */
public class JSONObjectRequestParameters implements RequestParameters {

	private final Logger logger = LoggerFactory.getLogger(JSONObjectRequestParameters.class);
	private JSONObject jsonObject;

	public JSONObjectRequestParameters(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	@Override
	public JSONObject getDelegateObject() {
		return this.jsonObject;
	}

	@Override
	public Object getParameter(String name) {
		try {
			// JSONObject.get throws for a missing key, so absence is reported as null; a JSON null
			// comes back as JSONObject.NULL, not null.
			return this.jsonObject.get(name);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String[] getParameterNames() {
		JSONArray array = this.jsonObject.names();
		// an empty object has no names array
		if (array == null) {
			return new String[0];
		}
		// If an entry fails to read as a string, its slot stays null.
		String[] names = new String[array.length()];
		int length = array.length();
		for (int i = 0; i < length; i++) {
			try {
				names[i] = array.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return names;
	}

	@Override
	public Object[] getParameterValues(String name) {
		Object obj = getParameter(name);

		// A missing key gives null rather than an empty array.
		if (obj == null){
			return null;
		}
		
		// An array value is spread into its elements; any other value, including JSONObject.NULL,
		// becomes a one-element array, e.g. 5 gives {5}.
		if(obj instanceof JSONArray){
			JSONArray arr = (JSONArray)obj;
			Object[] objs = new Object[arr.length()];
			for(int i=0; i<arr.length(); i++){
				try {
					objs[i] = arr.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return objs;
		}
		
		return new Object[]{obj};
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public <T> T getParameter(String name, Class<T> requiredType) {

		// isNull is true both for a missing key and for a JSON null, so neither reaches the
		// conversions below.
		if (this.jsonObject.isNull(name)) {
			return null;
		}

		// A Date request whose value is neither number nor string, e.g. a boolean, falls through
		// to the raw return at the end.
		if (requiredType == Date.class) {
			Object value = getParameter(name);
			// A number is read as epoch milliseconds.
			if (Number.class.isInstance(value)) {
				return (T) new Date(Number.class.cast(value).longValue());
			} else if (String.class.isInstance(value)) {
				try {
					// Patterns are tried in the order listed, and the first one that consumes the
					// whole string wins; a string that matches none gives null.
					return (T) DateUtils.parseDate(String.class.cast(value), new String[] { "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm" ,"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" ,"yyyy年MM月dd日"});
				} catch (ParseException e) {
					logger.error("parse string to date error", e);
					return null;
				}
			}
		} else if (requiredType.isArray() && JSONArray.class.isInstance(getParameter(name))) {
			// Each element is cast to the component type (its wrapper for a primitive type), so a
			// JSON type that does not match throws ClassCastException. For example, ["a", null] into
			// String[] gives {"a", null}; a null into a primitive array throws IllegalArgumentException.
			JSONArray jsonArray = JSONArray.class.cast(getParameter(name));
			Class<?> componentType = requiredType.getComponentType();
			// An empty JSON array yields a zero-length array of the component type, e.g. [] into
			// int[] gives new int[0].
			if (jsonArray == null || jsonArray.length() <= 0) {
				return (T) Array.newInstance(componentType, 0);
			} else {
				Object values = Array.newInstance(componentType, jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						Object value = jsonArray.get(i);
						if (JSONObject.NULL == value) {
							Array.set(values, i, null);
						} else {
							Array.set(values, i, ClassUtils.primitiveToWrapper(componentType).cast(value));
						}
					} catch (JSONException e) {
						// An element that fails to read is logged and left at the array's default
						// value, such as 0 for int[].
						logger.error("get json object from jsonArray error", e);
					}
				}
				return (T) values;
			}
		} else if (List.class == requiredType && JSONArray.class.isInstance(getParameter(name))) {
			// Elements are added as stored, without conversion, so nested objects stay JSONObject
			// and nulls stay JSONObject.NULL; only a requiredType of exactly List matches, not
			// ArrayList.
			JSONArray jsonArray = JSONArray.class.cast(getParameter(name));
			List<T> objList = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					objList.add((T)jsonArray.get(i));
				} catch (JSONException e) {
					logger.error("get json object from jsonArray error", e);
				}
			}
			return (T) objList;
		} else if (requiredType.isEnum()) {
			// The value must be a string naming a constant, e.g. "RED"; otherwise valueOf throws
			// IllegalArgumentException, and a non-string value throws ClassCastException.
			return (T) Enum.valueOf((Class<Enum>)requiredType, (String)getParameter(name));
		}

		// Other types, and arrays or Lists whose value is not a JSON array, get the raw value
		// through an unchecked cast, so a mismatch surfaces as ClassCastException where the caller
		// uses the result.
		return (T) getParameter(name);
	}

	@Override
	public void setParameter(String name, Object value) {
		try {
			// In org.json, putting a null value removes the key.
			this.jsonObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object clone() {
		JSONObject tmp = new JSONObject();
		try {
			// Deep copy through serialization; on a parse failure the clone wraps the empty object
			// made above.
			tmp = new JSONObject(this.jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObjectRequestParameters(tmp);
	}

}
