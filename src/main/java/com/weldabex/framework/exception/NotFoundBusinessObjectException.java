/*
 * Business-check exception for a business object that cannot be found; both constructors take a
 * message and hand it to BusinessException.
 */
package com.weldabex.framework.exception;

/**
 * 业务逻辑检查异常
 *
 *
 */
public class NotFoundBusinessObjectException extends BusinessException {
	
	private static final long serialVersionUID = -302084927091449064L;

	public NotFoundBusinessObjectException(String message) {
        super(message);
    }

    public NotFoundBusinessObjectException(String message, Throwable cause) {
        super (message, cause);
    }
}
