/*
 * Contract for turning a handler result into a response, looked up by its name.
 */
package com.weldabex.framework.rest.processor;

public interface ResponseProcessor {
	
	public String getName();
	
	public Object process(Object input);
	
}
