package com.weldabex.framework.rest;

import com.weldabex.framework.bean.DomainObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *  该注释表示，被注释的类是针对{@link EntityRestService#type}指定的
 * domain类型的Rest服务。
 */
@RestService
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityRestService {
	/**
	 * 该注释绑定的domain类
	 * @return
	 */
	Class<? extends DomainObject> type();
}
