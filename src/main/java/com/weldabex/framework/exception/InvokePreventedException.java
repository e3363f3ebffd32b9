/*
 * Checked exception for a prevented invocation; its four constructors pass the message and cause
 * straight to Exception, so callers must catch or declare it.
 */
package com.weldabex.framework.exception;

/**
 * 业务逻辑检查异常
 *
 *
 */
public class InvokePreventedException extends Exception{
	
	private static final long serialVersionUID = 1736053732677707135L;

	public InvokePreventedException() {
        super();
    }

    public InvokePreventedException(String message) {
        super(message);
    }

    public InvokePreventedException(Throwable cause) {
        super(cause);
    }

    public InvokePreventedException(String message, Throwable cause) {
        super (message, cause);
    }
}
