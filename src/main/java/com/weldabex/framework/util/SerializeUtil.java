/*
 * Converts objects to and from bytes with standard Java serialization, wrapping every failure in
 * SystemException.
 */
package com.weldabex.framework.util;

import com.weldabex.framework.exception.SystemException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from bytes.
 */
public abstract class SerializeUtil {

	public static byte[] serialize(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the buffered object data; reading the array before that could return
			// an incomplete stream.
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new SystemException("serialize failed", e);
		}
	}

	/**
	 * Null for null or empty input.
	 */
	public static Object unSerialize(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			return null;
		try {
			// Bytes that do not begin with a serialization header fail here, and an unknown class
			// fails in readObject, both as SystemException.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new SystemException("unserialize failed", e);
		}
	}
}
