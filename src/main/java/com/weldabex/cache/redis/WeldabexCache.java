/*
 * Runtime field annotation that marks a field for caching; tp picks its ExcuteType update
 * strategy, which is COLD when omitted.
 */
package com.weldabex.cache.redis;

import com.weldabex.cache.ExcuteType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface WeldabexCache {
	/**
	 * 缓存的更新策略
	 */
	ExcuteType  tp() default ExcuteType.COLD;

}
