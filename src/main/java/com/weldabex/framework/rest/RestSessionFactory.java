/*
 * Keeps one RestContext per thread; destroying it after each request stops a reused thread from
 * seeing an earlier context.
 */
package com.weldabex.framework.rest;

public class RestSessionFactory {
	public static final ThreadLocal<RestContext> session = new ThreadLocal<RestContext>();
	
	public static RestContext getCurrentContext(){
		return session.get();
	}
	
	public static void initCurrentContext(RestContext context){
		session.set(context);
	}
	
	public static void destroyCurrentContext(){
		session.remove();
	}
}
