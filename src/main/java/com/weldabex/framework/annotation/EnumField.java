/*
 * Runtime field annotation naming the enum class a field maps to, and which enum property holds
 * its value, "value" by default.
 */
package com.weldabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumField {

	Class<? extends Enum<?>> value();

	String field() default "value";

}
