/*
 * Runtime field annotation describing an index: an optional name, key fields that are ascending by
 * default, and non-unique unless set.
 */
package com.weldabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {

	String name() default "";

	Field[] fields() default {};

	boolean unique() default false;

	public @interface Field {

		String key() default "";

		boolean asc() default true;
	}

}
