/*
 * Holds shared constants; NA is the "not available" placeholder text.
 */
package com.weldabex.framework.meta;

public abstract class Constants {
	public static final String NA = "N/A";
}
