/*
 * Fixed Redis connection settings: host, port, and pool limits for active, idle and wait.
 */
package com.weldabex.cache.redis;

public class Constants {

	public static final String HOST = "203.0.113.10";
	public static final int PORT = 6379;
	public static final int MAX_ACTIVE = 500;
	public static final int MAX_IDLE = 5;
	public static final int MAX_WAIT = 100000;
}
