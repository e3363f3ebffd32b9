/*
 * Parser registered as "original" that hands back the HttpServletRequest itself, for parameters
 * that need the raw request.
 */
package com.weldabex.framework.rest.parser;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

@Component
public class OriginalParamterParser extends AbstractReqestParser {

	public OriginalParamterParser() {
	}

	@Override
	public String getName() {
		return "original";
	}

	@Override
	public Object parseRequest(HttpServletRequest request) {
		// No copy is made; callers share the live request.
		return request;
	}

}
