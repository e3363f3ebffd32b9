/*
 * Keeps one in-process MapCacheImpl per name in a pool and creates it on first request. Both
 * getCache overloads share the pool, so a name asked for with different types returns the same
 * object.
 */
package com.weldabex.framework.cache;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class MapCacheFactoryImpl implements CacheFactory {

	private Map<String, MapCacheImpl<?, ?>> pool = Maps.newConcurrentMap();
	
	@SuppressWarnings("unchecked")
	@Override
	public Cache<Object, Object> getCache(String cacheName) {
		MapCacheImpl<Object, Object> cache = null;

		// Locking the pool makes the lookup and the insert one step, so two threads asking for a
		// new name get the same cache.
		synchronized (pool) {
			cache = (MapCacheImpl<Object, Object>) pool.get(cacheName);

			if (cache == null) {
				cache = new MapCacheImpl<Object, Object>();
				pool.put(cacheName, cache);
			}
		}
		return cache;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T, V> Cache<T, V> getCache(String cacheName, Class<T> t, Class<V> v) {
		MapCacheImpl<T, V> cache = null;

		synchronized (pool) {
			cache = (MapCacheImpl<T, V>) pool.get(cacheName);

			if (cache == null) {
				cache = new MapCacheImpl<T, V>();
				pool.put(cacheName, cache);
			}
		}
		return cache;
	}

	@Override
	public Collection<Cache<?,?>> allCaches(){
	    return new ArrayList<>(pool.values());
    }

}
