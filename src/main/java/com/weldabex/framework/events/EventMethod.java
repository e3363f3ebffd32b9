/*
 * Runtime-retained marker for methods that can execute an event response, with an optional value
 * that defaults to empty.
 */
package com.weldabex.framework.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件执行方法，标注某个方法可以执行事件响应。
 *
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EventMethod {
	String value() default "";
}
