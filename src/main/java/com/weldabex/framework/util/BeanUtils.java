package com.weldabex.framework.util;

import com.weldabex.framework.rest.DataModel;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.proxy.Factory;

import org.json.JSONObject;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.util.ClassUtils;

/**
 * Bean helpers: class of a (proxied) object, field and property names, typed property access.
 */
public abstract class BeanUtils {

	/**
	 * The object's class, or its superclass when it is a cglib proxy.
	 */
	public static Class<?> getClass(Object object) {
		return object instanceof Factory ? object.getClass().getSuperclass() : object.getClass();
	}

	/**
	 * Names of the non-static fields of the class and of its superclasses.
	 */
	public static String[] getFullInstanceDeclaredFieldNames(Class<?> type) {
		List<String> names = new ArrayList<String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()))
					names.add(field.getName());
			}
		}
		return names.toArray(new String[0]);
	}

	public static JSONObject getMeta(Class<?> type) {
		return DataModel.getDataModel(type).toJSONObject();
	}

	/**
	 * Primitives, their wrappers and String.
	 */
	public static boolean isBasicType(Class<?> type) {
		return ClassUtils.isPrimitiveOrWrapper(type) || type == String.class;
	}

	public static boolean isBasicInstance(Object object) {
		return object != null && isBasicType(object.getClass());
	}

	@SuppressWarnings("unchecked")
	public static <T> T convertType(Object value, Class<T> type) {
		if (value == null)
			return null;
		return (T) new SimpleTypeConverter().convertIfNecessary(value, type);
	}

	/**
	 * Readable bean properties, without "class".
	 */
	public static String[] getPropertyNames(Class<?> type) {
		List<String> names = new ArrayList<String>();
		for (PropertyDescriptor pd : org.springframework.beans.BeanUtils.getPropertyDescriptors(type)) {
			if (pd.getReadMethod() != null && !"class".equals(pd.getName()))
				names.add(pd.getName());
		}
		return names.toArray(new String[0]);
	}

	public static Object getValue(Object bean, String property) {
		return PropertyAccessorFactory.forBeanPropertyAccess(bean).getPropertyValue(property);
	}

	/**
	 * Sets the property when it is writable; returns whether it was set.
	 */
	public static boolean setValue(Object bean, String property, Object value) {
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		if (!wrapper.isWritableProperty(property))
			return false;
		wrapper.setPropertyValue(property, value);
		return true;
	}
}
