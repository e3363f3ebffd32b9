package com.weldabex.framework.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public abstract class IOUtils {

	/**
	 * Reads all bytes and closes the stream.
	 */
	public static byte[] getBytes(InputStream in) throws IOException {
		try {
			return org.apache.commons.io.IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}
}
