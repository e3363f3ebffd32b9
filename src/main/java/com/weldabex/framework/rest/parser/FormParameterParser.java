/*
 * Spring component registered under the name "form" that wraps the request's parameter map in
 * FormRequestParameters.
 */
package com.weldabex.framework.rest.parser;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/**
 * provides FormUrlParameter resolving whose the classify name is form
 *
 */
@Component
public class FormParameterParser extends AbstractReqestParser {

	public FormParameterParser() {
	}

	@Override
	public String getName() {
		return "form";
	}

	@Override
	public Object parseRequest(HttpServletRequest request) {
		// The servlet parameter map holds every value of each name as a String array.
		return new FormRequestParameters(request.getParameterMap());
	}

}
