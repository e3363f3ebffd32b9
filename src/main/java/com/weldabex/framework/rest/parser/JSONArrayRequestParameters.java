/*
 * Wraps a JSONArray as request parameters; only the delegate and clone carry data, since name
 * lookups return null or empty arrays and setParameter does nothing.
 */
package com.weldabex.framework.rest.parser;

import com.weldabex.framework.rest.RequestParameters;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayRequestParameters implements RequestParameters {

	private JSONArray jsonArray;

	public JSONArrayRequestParameters(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	@Override
	public Object getDelegateObject() {
		return this.jsonArray;
	}

	@Override
	public Object getParameter(String name) {
		return null;
	}

	@Override
	public String[] getParameterNames() {
		
		return new String[]{};
	}

	@Override
	public Object[] getParameterValues(String name) {
		
		return new Object[0];
	}

	@Override
	public <T> T getParameter(String name, Class<T> requiredType) {
		return null;
	}

	@Override
	public void setParameter(String name, Object value) {
	}
	
	@Override
	public Object clone(){
		JSONArray tmp = new JSONArray();
		try {
			// Copies deeply by serializing and reparsing; if parsing fails, the clone holds the
			// empty array made above rather than sharing the original.
			tmp = new JSONArray(this.jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return new JSONArrayRequestParameters(tmp);
	}

}
