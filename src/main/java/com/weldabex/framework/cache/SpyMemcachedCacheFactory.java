/*
 * Keeps one SpyMemcachedCache per name in a HashMap that is guarded by synchronizing on the map.
 * Each cache is built on first request with a MemcachedClient from the injected client source.
 */
package com.weldabex.framework.cache;

import com.weldabex.cache.memcached.SpyMemcachedClientSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.springframework.beans.factory.annotation.Autowired;

public class SpyMemcachedCacheFactory implements CacheFactory {

	@Autowired
	private SpyMemcachedClientSource clientSource;
	private Map<String, SpyMemcachedCache<?, ?>> pool = new HashMap<String, SpyMemcachedCache<?, ?>>();

	@SuppressWarnings("unchecked")
	@Override
	public Cache<Object, Object> getCache(String cacheName) {
		SpyMemcachedCache<Object, Object> cache = null;

		// The pool is a plain HashMap, so every read and write of it happens inside this lock,
		// including in allCaches.
		synchronized (pool) {
			cache = (SpyMemcachedCache<Object, Object>) pool.get(cacheName);

			if (cache == null) {
				try {
					MemcachedClient memcachedClient = clientSource.getMemcachedClient();
					cache = new SpyMemcachedCache<Object, Object>(cacheName,memcachedClient);

					pool.put(cacheName, cache);
				} catch (IOException e) {
					e.printStackTrace();

					return null;
				}
			}
			return cache;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T, V> Cache<T, V> getCache(String cacheName, Class<T> t, Class<V> v) {
		SpyMemcachedCache<T, V> cache = null;

		synchronized (pool) {
			cache = (SpyMemcachedCache<T, V>) pool.get(cacheName);

			if (cache == null) {
				try {
					MemcachedClient memcachedClient = clientSource.getMemcachedClient();
					cache = new SpyMemcachedCache<T, V>(cacheName,memcachedClient);

					pool.put(cacheName, cache);
				} catch (IOException e) {
					e.printStackTrace();

					return null;
				}
			}
		}
		return cache;
	}

	@Override
	public Collection<Cache<?,?>> allCaches(){
		synchronized (pool) {
			// Copies the values under the lock, so the caller gets a snapshot that later pool
			// changes do not affect.
			return new ArrayList<>(pool.values());
		}
    }
}
