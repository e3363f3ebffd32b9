package com.weldabex.framework.util;

/**
 * String helpers of the framework.
 */
public abstract class StringUtils {

	/**
	 * Whether the two strings are equal; two nulls are equal.
	 */
	public static boolean compare(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
