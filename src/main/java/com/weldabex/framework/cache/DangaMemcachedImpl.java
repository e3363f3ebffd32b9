/*
 * Hands out DangaMemcachedCache objects stored in memcached under the cache name itself, so
 * callers sharing the memcached server share one cache object per name.
 */
package com.weldabex.framework.cache;

import com.weldabex.cache.memcached.MemApi;

import java.util.Collection;

/**
 * 基于memcached缓存实现
 */
public class DangaMemcachedImpl implements CacheFactory {

	private MemApi client = MemApi.getInstance();

	@SuppressWarnings("hiding")
	@Override
	public Cache<Object, Object> getCache(String name) {
		// The lock on name plus "_lock" stops two callers from both creating and storing a new
		// cache. When the lock is busy, the method calls itself again at once, with no wait.
		if (client.acquire(name + "_lock")) {
			try {
				DangaMemcachedCache<Object, Object> cache = (DangaMemcachedCache<Object, Object>) client.get(name);
				if (cache == null) {
					cache = new DangaMemcachedCache<Object, Object>(name, client);
					client.set(name, cache);
				}
				return cache;
			} finally {
				client.release(name + "_lock");
			}
		} else {
			return this.getCache(name);
		}
	}

	@Override
	@SuppressWarnings({ "hiding", "unchecked" })
	public <K, V> Cache<K, V> getCache(String name, Class<K> k, Class<V> v) {
		// Same steps as the untyped overload; the class arguments serve only the generic return
		// type.
		if (client.acquire(name + "_lock")) {
			try {
				DangaMemcachedCache<K, V> cache = (DangaMemcachedCache<K, V>) client.get(name);
				if (cache == null) {
					cache = new DangaMemcachedCache<K, V>(name, client);
					client.set(name, cache);
				}
				return cache;
			} finally {
				client.release(name + "_lock");
			}
		} else {
			return this.getCache(name, k, v);
		}
	}

	@Override
	public Collection<Cache<?, ?>> allCaches() {
		return null;
	}

}
