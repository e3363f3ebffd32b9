package com.weldabex.framework.rest;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 *  该注释使用在RESTful调用BEAN上。
 * <p>  带有该注释的Spring Bean会由{@link RestServiceRegistry}按服务名注册。
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface RestService {
	/**
	 * 该属性定义了rest服务的名字，该名字会作为rest服务名
	 * <p>	如果没有定义且BEAN为BaseDomainObjectServiceSupport，则使用其实体名。
	 * @return
	 */
	String name() default "";
}
