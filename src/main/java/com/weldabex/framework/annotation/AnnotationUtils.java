/*
 * Reflection helpers that find fields, methods and annotations by annotation type, either on one
 * class or up its superclass chain. The WithSupers variants recurse through getSuperclass until it
 * returns null, while the primary key and class annotation lookups stop before Object. Two
 * synchronized lookups cache per-class results in static maps: the primary key field and the enum
 * value property name.
 */
package com.weldabex.framework.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注解工具类
 * 
 */
public abstract class AnnotationUtils {
	/**
	 * Only methods declared on type itself are checked, so annotated methods it inherits are not
	 * returned.
	 */
	public static Method[] getAnnotationMethods(Class<?> type, Class<? extends Annotation> annotationType) {
		List<Method> list = new ArrayList<Method>();
		Method[] methods = type.getDeclaredMethods();
		for (Method method : methods) {
			if (method.isAnnotationPresent(annotationType))
				list.add(method);
		}
		return list.toArray(new Method[0]);
	}

	/**
	 * The class's own methods come first in the result, then each superclass's in turn, up to
	 * Object.
	 */
	public static Method[] getAnnotationMethodsWithSupers(Class<?> type, Class<? extends Annotation> annotationType) {
		List<Method> list = new ArrayList<Method>();
		Method[] methods = type.getDeclaredMethods();
		for (Method method : methods) {
			if (method.isAnnotationPresent(annotationType))
				list.add(method);
		}
		Class<?> superClass = type.getSuperclass();
		if (superClass != null) {
			for (Method m : getAnnotationMethodsWithSupers(superClass, annotationType)) {
				list.add(m);
			}
		}
		return list.toArray(new Method[0]);
	}

	public static Field[] getAnnotationDeclaredFields(Class<?> type, Class<? extends Annotation> annotationType) {
		List<Field> list = new ArrayList<Field>();
		Field[] fields = type.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(annotationType))
				list.add(field);
		}
		return list.toArray(new Field[0]);
	}

	/**
	 * Own fields come first, then superclass fields, and static and instance fields both count.
	 */
	public static Field[] getAnnotationDeclaredFieldsWithSupers(Class<?> type, Class<? extends Annotation> annotationType) {
		List<Field> list = new ArrayList<Field>();
		Field[] fields = type.getDeclaredFields();

		for (Field field : fields) {
			if (field.isAnnotationPresent(annotationType))
				list.add(field);
		}
		Class<?> superClass = type.getSuperclass();
		if (superClass != null) {
			list.addAll(Arrays.asList(getAnnotationDeclaredFieldsWithSupers(superClass, annotationType)));
		}
		return list.toArray(new Field[0]);
	}

	public static Field[] getAnnotationStaticDeclaredFields(Class<?> type, Class<? extends Annotation> annotationType) {
		List<Field> list = new ArrayList<Field>();
		Field[] fields = type.getDeclaredFields();
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(annotationType))
				list.add(field);
		}
		return list.toArray(new Field[0]);
	}

	public static String[] getAnnotationDeclaredFieldNames(Class<?> type, Class<? extends Annotation> annotationType) {
		List<String> list = new ArrayList<String>();
		Field[] fields = type.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(annotationType))
				list.add(field.getName());
		}
		return list.toArray(new String[0]);
	}

	public static String[] getAnnotationStaticDeclaredFieldNames(Class<?> type, Class<? extends Annotation> annotationType) {
		List<String> list = new ArrayList<String>();
		Field[] fields = type.getDeclaredFields();
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(annotationType))
				list.add(field.getName());
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Static fields are skipped. The parent's map is built first and the child's entries are put
	 * over it, so if class A and its subclass B both annotate a field named id, B's annotation is
	 * the one kept.
	 */
	public static <T extends Annotation> Map<String, T> getFieldAnnotationsWithSupers(Class<?> type, Class<T> annotationType) {
		Map<String, T> map = new HashMap<String, T>();
		Field[] fields = type.getDeclaredFields();
		for (Field field : fields) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			T annotation = field.getAnnotation(annotationType);
			if (annotation != null)
				map.put(field.getName(), annotation);
		}
		Class<?> superClass = type.getSuperclass();
		if (superClass != null) {
			Map<String, T> parentMap = getFieldAnnotationsWithSupers(superClass, annotationType);
			parentMap.putAll(map);
			return parentMap;
		}
		return map;
	}

	/**
	 * 读取注解属性值，失败时返回 null
	 */
	public static Object getAnnotationAttribute(java.lang.annotation.Annotation annotation, String attributeName) {
		try {
			Method method = annotation.getClass().getDeclaredMethod(attributeName);
			return method.invoke(annotation);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 获取实体字段名
	 * 
	 * @param type
	 *            查询类
	 */
	public static final String[] getFullInstanceDeclaredEntityFieldNames(Class<?> type) {
		List<String> list = new ArrayList<String>();
		Class<?> superClass = type.getSuperclass();
		if (superClass != null) {
			for (String name : getFullInstanceDeclaredEntityFieldNames(superClass)) {
				list.add(name);
			}
		}
		Field[] fields = type.getDeclaredFields();
		for (Field field : fields) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(NonEntityField.class))
				list.add(field.getName());
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Holds one result per class, including null for classes with no key field, so those classes
	 * are not scanned again; containsKey is used because a cached null is a real answer.
	 */
	private static Map<Class<?>, Field> primaryKeyMap = new HashMap<Class<?>, Field>();

	/**
	 * Returns the first non-static PrimaryKey field declared on type, otherwise the superclass's
	 * result. Object, or a superclass that is Object, ends the search with null. Synchronized
	 * because the cache is a plain HashMap.
	 */
	public static final synchronized Field getPrimaryKeyField(Class<?> type) {
		if (type == Object.class)
			return null;
		if (primaryKeyMap.containsKey(type))
			return primaryKeyMap.get(type);
		Field pkField = null;
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(PrimaryKey.class)) {
				pkField = field;
				break;
			}
		}
		if (pkField == null && type.getSuperclass() != null && type.getSuperclass() != Object.class)
			pkField = getPrimaryKeyField(type.getSuperclass());
		primaryKeyMap.put(type, pkField);
		return pkField;
	}

	public static final String getPrimaryKeyName(Class<?> type) {
		Field pkField = getPrimaryKeyField(type);
		return pkField == null ? null : pkField.getName();
	}

	private static Map<Class<?>, String> enumValueFieldMap = new HashMap<Class<?>, String>();

	/**
	 * Uses the value of the class's EnumValueField annotation, or "value" when it has none, and
	 * caches the answer per class.
	 */
	public static final synchronized String getEnumValueField(Class<?> type) {
		String field = enumValueFieldMap.get(type);
		if (field == null) {
			field = "value";
			EnumValueField anno = type.getAnnotation(EnumValueField.class);
			if (anno != null)
				field = anno.value();
			enumValueFieldMap.put(type, field);
		}
		return field;
	}

	/**
	 * Walks up the superclasses until the annotation is found, stopping before Object, and returns
	 * null if none has it.
	 */
	public static <A extends Annotation> A getClassAnnotation(Class<?> type, Class<A> annotationClass) {
		A a = type.getAnnotation(annotationClass);
		if (a == null && type.getSuperclass() != null && type.getSuperclass() != Object.class)
			return getClassAnnotation(type.getSuperclass(), annotationClass);
		else
			return a;
	}

}
