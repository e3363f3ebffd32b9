package com.weldabex.framework.util;

/**
 * Generates ids for new objects.
 */
public abstract class UUID {

	/**
	 * A random unique id of 32 hex characters.
	 */
	public static String generateUUID() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
