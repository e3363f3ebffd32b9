package com.weldabex.cache.redis;

/**
 * Cache operations keyed by T. lock takes an expiry in milliseconds.
 */
public interface WeldabexCacheApi<T> {
	
	Object get(T t);

	boolean set(T t);

	boolean del(T t);

	/**
	 *  锁
	 * @param t
	 * @param ms  锁失效多久
	 */
	boolean lock(T t,int ms);
}
