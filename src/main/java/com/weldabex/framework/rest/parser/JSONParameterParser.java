/*
 * Reads the whole request body as JSON and wraps it as array or object parameters, choosing by the
 * first non-blank character.
 */
package com.weldabex.framework.rest.parser;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * provides JSON body resolving whose the classify name is json: an array body gives
 * JSONArrayRequestParameters, any other JSONObjectRequestParameters
 *
 */
@Component
public class JSONParameterParser extends AbstractReqestParser {

	public JSONParameterParser() {
	}

	@Override
	public String getName() {
		return "json";
	}

	@Override
	public Object parseRequest(HttpServletRequest request) {
		try {
			// A blank body becomes an empty object rather than a parse error; malformed text makes
			// the org.json constructors throw JSONException, which is not caught here.
			String body = IOUtils.toString(request.getReader()).trim();
			if (body.startsWith("[")) {
				return new JSONArrayRequestParameters(new JSONArray(body));
			}
			return new JSONObjectRequestParameters(body.isEmpty() ? new JSONObject() : new JSONObject(body));
		} catch (IOException e) {
			throw new IllegalStateException("read request body failed", e);
		}
	}

}
