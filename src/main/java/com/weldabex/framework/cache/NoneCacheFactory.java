/*
 * Returns null from both getCache methods and an empty list from allCaches, so callers receive no
 * Cache at all.
 */
package com.weldabex.framework.cache;

import java.util.Collection;
import java.util.Collections;

/**
 * Hands out no cache.
 */
public class NoneCacheFactory implements CacheFactory {

	@Override
	public Cache<Object, Object> getCache(String cacheName) {
		return null;
	}

	@Override
	public <K, V> Cache<K, V> getCache(String cacheName, Class<K> k, Class<V> v) {
		return null;
	}

	@Override
	public Collection<Cache<?, ?>> allCaches() {
		return Collections.emptyList();
	}
}
