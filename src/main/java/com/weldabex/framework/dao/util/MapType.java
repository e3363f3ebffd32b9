/*
 * Hibernate calls these methods to read and write a Map property through one VARCHAR column,
 * parsing and printing JSON with org.json, and to copy the value so its dirty check can compare
 * the loaded snapshot with the current map.
 */
package com.weldabex.framework.dao.util;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;
import org.json.JSONObject;

/**
 * Hibernate type for ExtendableObject's attributes: the map is kept in one VARCHAR column as JSON
 * text, and a null column reads as an empty map.
 */
public class MapType implements UserType {

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };
	}

	@Override
	public Class<?> returnedClass() {
		return Map.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		// Dirty checking compares maps by content through Map.equals.
		return x == null ? y == null : x.equals(y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return x == null ? 0 : x.hashCode();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		String text = rs.getString(names[0]);
		Map<String, Object> map = new HashMap<String, Object>();
		if (text != null) {
			// toMap turns nested JSON objects and arrays into Maps and Lists.
			map.putAll(new JSONObject(text).toMap());
		}
		return map;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, new JSONObject((Map<?, ?>) value).toString());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object deepCopy(Object value) throws HibernateException {
		// A shallow copy into a new HashMap: nested maps and lists stay shared with the original.
		return value == null ? null : new HashMap<String, Object>((Map<String, Object>) value);
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// The cast holds because deepCopy returns a HashMap, which serializes when its values do.
		return (Serializable) deepCopy(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return deepCopy(cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		// On merge the detached value is copied into the managed entity rather than shared.
		return deepCopy(original);
	}
}
