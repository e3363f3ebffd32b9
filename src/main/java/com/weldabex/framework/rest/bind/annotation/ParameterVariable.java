package com.weldabex.framework.rest.bind.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * a method parameter's annotation which marks the parameter as a named request parameter;
 * the value holds the parameter name.
 *
 */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ParameterVariable {
	// Defaults to empty. The code that reads this annotation decides what an empty name means.
	String value() default "";
}
