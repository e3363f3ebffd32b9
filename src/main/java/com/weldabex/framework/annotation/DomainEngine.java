/*
 * Class-level annotation listing the domain object types a service handles. Because it is
 * meta-annotated with Spring's Service, it also marks the class as a Spring component. The nested
 * C, R, U and D method annotations each name one type, which is DomainObject when omitted.
 */
package com.weldabex.framework.annotation;

import com.weldabex.framework.bean.DomainObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Service;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Service
public @interface DomainEngine{
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface C{
		Class<? extends DomainObject> type() default DomainObject.class;
	}
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface R {
		Class<? extends DomainObject> type() default DomainObject.class;
	}
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface U {
		Class<? extends DomainObject> type() default DomainObject.class;
	}
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface D {//delete
		Class<? extends DomainObject> type() default DomainObject.class;
	}
	Class<? extends DomainObject>[] types();
}
