/*
 * Turns any result into a 200 response carrying JSON text; ExtGridResponseProcessor hands its grid
 * object here too.
 */
package com.weldabex.framework.rest.processor;

import com.weldabex.framework.service.ServiceResult;

import java.nio.charset.Charset;

import org.json.JSONObject;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Writes the result as JSON, application/json in UTF-8.
 */
@Component
public class JSONResponseProcessor extends AbstractResponseProcessor {

	public JSONResponseProcessor() {
	}

	@Override
	public String getName() {
		return "json";
	}

	@Override
	public Object process(Object input) {
		Object json = JSONObject.wrap(input);
		if (input instanceof ServiceResult) {
			ServiceResult r = (ServiceResult) input;
			// A ServiceResult is written with the keys code, description and result; org.json's
			// put drops a key whose value is null, so a null description leaves that key out.
			json = new JSONObject().put("code", r.getCode()).put("description", r.getDescription())
					.put("result", JSONObject.wrap(r.getResult()));
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(new MediaType("application", "json", Charset.forName("UTF-8")));
		// The status is OK even when code reports a failure.
		return new ResponseEntity<String>(JSONObject.valueToString(json), headers, HttpStatus.OK);
	}
}
