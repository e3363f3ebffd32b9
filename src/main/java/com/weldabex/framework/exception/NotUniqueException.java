package com.weldabex.framework.exception;

import org.apache.commons.lang.exception.NestableRuntimeException;

/**
 * 对象不唯一运行时异常
 *
 *
 */
public class NotUniqueException extends NestableRuntimeException {

	private static final long serialVersionUID = 7817596825753332685L;

	/**
	 * A runtime exception, so methods may throw it undeclared; the Nestable base from commons-lang
	 * keeps the wrapped cause.
	 */
	public NotUniqueException() {
		super();
	}

	/**
	 * Constructor for NotUniqueException.
	 * 
	 * @param msg
	 *            the detail message
	 * @param cause
	 *            the root cause
	 */
	public NotUniqueException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Constructor for NotUniqueException.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public NotUniqueException(String msg) {
		super(msg);
	}

	/**
	 * Constructor for NotUniqueException.
	 * 
	 * @param cause
	 *            the root cause
	 */
	public NotUniqueException(Throwable cause) {
		super(cause);
	}
}
