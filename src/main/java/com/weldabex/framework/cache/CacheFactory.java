/*
 * Contract for cache backends: look up a named cache, untyped or with key and value types, and
 * list the caches made so far.
 */
package com.weldabex.framework.cache;

import java.util.Collection;

public interface CacheFactory {
	
	public Cache<Object,Object> getCache(String cacheName);
	public <K,V> Cache<K,V> getCache(String cacheName,Class<K> k,Class<V> v);
	public Collection<Cache<?,?>> allCaches();
}
