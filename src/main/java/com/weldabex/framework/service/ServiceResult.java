package com.weldabex.framework.service;

/**
 * The outcome of a service call: a code (see ReturnResult), a description and an optional result.
 */
public class ServiceResult {
	private int code;
	private String description;
	private Object result;

	/**
	 * For XmlRpcBeanUtils, which builds the object empty and sets its properties.
	 */
	public ServiceResult() {
	}

	public ServiceResult(int code, String description) {
		this(code, description, null);
	}

	public ServiceResult(int code, String description, Object result) {
		this.code = code;
		this.description = description;
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Object getResult() {
		return result;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
