package com.weldabex.framework.rest.parser;

import javax.servlet.http.HttpServletRequest;

/**
 * process(parse) the http request times into the framework method parameters
 *
 */
public interface ParameterParser {

	/**
	 * The registry stores and looks up this parser under this key, such as "form" or "original".
	 */
	public String getName();

	/**
	 * parse request to parameters or return the immutable request if the method parameter requires the original reference.
	 * 
	 * @param request
	 * @return parameters or original request
	 */
	public Object parseRequest(HttpServletRequest request);

}
