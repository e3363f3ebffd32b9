/*
 * Marks a listener class or handler method: target names a bean, types are matched
 * case-insensitively with "*" for any, and order sets the phase.
 */
package com.weldabex.framework.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EventHandler {
	String target() default "";
	String[] types() default {};
	int order() default 0;
}
