package com.weldabex.framework.exception;

import org.apache.commons.lang.exception.NestableRuntimeException;

/**
 * 对象已经存在运行时异常
 *
 *
 */
public class ObjectAlreadyExistsException extends NestableRuntimeException {

	private static final long serialVersionUID = 2241319454438365650L;

	/**
	 * A runtime exception, so methods may throw it undeclared; the Nestable base from commons-lang
	 * keeps the wrapped cause with it.
	 */
	public ObjectAlreadyExistsException() {
		super();
	}

	/**
	 * Constructor for ObjectAlreadyExistsException.
	 * 
	 * @param msg
	 *            the detail message
	 * @param cause
	 *            the root cause
	 */
	public ObjectAlreadyExistsException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Constructor for ObjectAlreadyExistsException.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public ObjectAlreadyExistsException(String msg) {
		super(msg);
	}

	/**
	 * Constructor for ObjectAlreadyExistsException.
	 * 
	 * @param cause
	 *            the root cause
	 */
	public ObjectAlreadyExistsException(Throwable cause) {
		super(cause);
	}
}
