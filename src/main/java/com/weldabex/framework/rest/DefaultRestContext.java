/*
 * Carries one REST call's module, resource and action, the servlet request and response, the
 * parsed parameter object, the chosen response processor and a map of attributes.
 * RestServiceController fills the parameter object and processor before invoking the action and
 * makes this the current context through RestSessionFactory until the call ends.
 */
package com.weldabex.framework.rest;

import com.weldabex.framework.rest.processor.ResponseProcessor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of one REST call, made by RestServiceController.
 */
public class DefaultRestContext implements RestContext {
	private final String module;
	private final String resource;
	private final String action;
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	/**
	 * A plain HashMap for the thread serving the call; getAttributes hands out this live map, so
	 * changes made through it show in getAttribute.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Null until RestServiceController sets the parsed request.
	 */
	private Object parameterObject;
	private ResponseProcessor responseProcessor;

	public DefaultRestContext(String module, String resource, String action, HttpServletRequest request,
			HttpServletResponse response) {
		this.module = module;
		this.resource = resource;
		this.action = action;
		this.request = request;
		this.response = response;
	}

	@Override
	public String getResource() {
		return resource;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public String getModule() {
		return module;
	}

	@Override
	public Object getParameterObject() {
		return parameterObject;
	}

	@Override
	public void setParameterObject(Object reqParams) {
		this.parameterObject = reqParams;
	}

	@Override
	public void setResponseProcessor(ResponseProcessor processor) {
		this.responseProcessor = processor;
	}

	@Override
	public ResponseProcessor getResponseProcessor() {
		return responseProcessor;
	}

	@Override
	public HttpServletRequest getHttpServletRequest() {
		return request;
	}

	@Override
	public HttpServletResponse getHttpServletResponse() {
		return response;
	}

	@Override
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public <T> T getAttribute(String name, Class<T> clz) {
		// A missing name gives null; a value of another type throws ClassCastException.
		return clz.cast(attributes.get(name));
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}
}
