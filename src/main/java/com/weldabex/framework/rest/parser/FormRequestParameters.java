/*
 * Wraps a servlet parameter map so parameters can be read as raw values or converted to a
 * requested type, and changed in place. Values live in one insertion-ordered map of arrays;
 * getParameter reads the first element, the typed getParameter builds on it, and setParameter and
 * clone write to or copy that same map.
 */
package com.weldabex.framework.rest.parser;

import com.weldabex.framework.rest.RequestParameters;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.SimpleTypeConverter;

/**
 * Request parameters over the servlet parameter map, each name holding a String array.
 */
public class FormRequestParameters implements RequestParameters {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private Map<String, Object[]> map = new LinkedHashMap<String, Object[]>();

	public FormRequestParameters(Map<String, String[]> parameterMap) {
		// Copies the entries, not the arrays: each array is still the one the servlet map holds.
		map.putAll(parameterMap);
	}

	@Override
	public Object getParameter(String name) {
		Object[] values = map.get(name);
		// A name mapped to an empty array counts as absent, the same as a missing name.
		return values == null || values.length == 0 ? null : values[0];
	}

	/**
	 * The first value converted to the type; null when it is absent or blank.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name, Class<T> clz) {
		Object value = getParameter(name);
		if (value == null || StringUtils.isBlank(value.toString()))
			return null;
		if (clz.isInstance(value))
			return (T) value;
		if (clz == Date.class) {
			try {
				// A digit string such as 1000 is taken as milliseconds since the epoch; anything
				// else falls to the text patterns, tried in listed order, and failing all of them
				// raises IllegalArgumentException.
				return (T) new Date(Long.parseLong(value.toString()));
			} catch (NumberFormatException e) {
				try {
					return (T) DateUtils.parseDate(value.toString(), DATE_PATTERNS);
				} catch (java.text.ParseException pe) {
					throw new IllegalArgumentException("not a date: " + value, pe);
				}
			}
		}
		return new SimpleTypeConverter().convertIfNecessary(value, clz);
	}

	@Override
	public Object[] getParameterValues(String name) {
		return map.get(name);
	}

	@Override
	public String[] getParameterNames() {
		return map.keySet().toArray(new String[0]);
	}

	@Override
	public Object getDelegateObject() {
		return map;
	}

	@Override
	public void setParameter(String name, Object value) {
		map.put(name, new Object[] { value });
	}

	@Override
	public Object clone() {
		FormRequestParameters copy = new FormRequestParameters(new LinkedHashMap<String, String[]>());
		copy.map.putAll(map);
		return copy;
	}
}
