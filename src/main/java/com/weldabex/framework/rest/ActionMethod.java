package com.weldabex.framework.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  可以在方法上使用ActionMethod注释，以便在Rest调用时，使用该注释的方法
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionMethod {
	/**
	 * 该属性表示方法对应的action名，默认为空
	 * @return
	 */
	String action() default "";
	
	/**
	 * 该属性指定方法的请求类型，默认为自动检查(auto)
	 * @return
	 */
	String request() default "auto";
	
	/**
	 * 该属性指定响应的格式类型，默认为custom
	 * @return
	 */
	String response() default "custom";
	
	/**
	 * 该属性指定该方法可以暴露给哪些客户端代理
	 * @return
	 */
	String[] agents() default {"browser"};
}
