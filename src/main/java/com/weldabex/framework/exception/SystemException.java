/*
 * Unchecked, needing no throws clause; DomainEngineFactory throws it when an engine lacks a needed
 * method.
 */
package com.weldabex.framework.exception;

/**
 * 系统运行时异常
 */
public class SystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
