package com.weldabex.framework.util;

import com.weldabex.framework.annotation.AnnotationUtils;
import com.weldabex.framework.annotation.DomainEntity;
import com.weldabex.framework.annotation.NamePosition;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

/**
 * Entity name, primary key and display name of domain objects, read from their annotations.
 */
public abstract class DomainObjectUtils {

	/**
	 * The DomainEntity name, else the simple class name.
	 */
	public static String getEntityName(Class<?> type) {
		DomainEntity entity = AnnotationUtils.getClassAnnotation(type, DomainEntity.class);
		return entity != null ? entity.name() : type.getSimpleName();
	}

	public static Object getPrimaryKeyValue(Object object) {
		Field field = AnnotationUtils.getPrimaryKeyField(BeanUtils.getClass(object));
		return field == null ? null : readField(field, object);
	}

	/**
	 * The NamePosition field, else toString().
	 */
	public static String getObjectName(Object object) {
		Field[] fields = AnnotationUtils.getAnnotationDeclaredFieldsWithSupers(BeanUtils.getClass(object), NamePosition.class);
		if (fields.length == 0)
			return object.toString();
		Object name = readField(fields[0], object);
		return name == null ? null : name.toString();
	}

	private static Object readField(Field field, Object object) {
		ReflectionUtils.makeAccessible(field);
		return ReflectionUtils.getField(field, object);
	}
}
