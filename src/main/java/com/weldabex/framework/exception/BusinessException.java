/*
 * A checked exception: methods that throw it must declare it, and callers must handle it.
 */
package com.weldabex.framework.exception;

/**
 * 业务逻辑检查异常
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}
}
