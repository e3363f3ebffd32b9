/*
 * Hands out Cache adapters over Ehcache 2 caches: the first request for a name adds that cache to
 * the shared CacheManager and wraps it, and pool keeps the adapter so later requests for the name
 * get the same object. allCaches lists only adapters made through this factory.
 */
package com.weldabex.framework.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import com.google.common.collect.Maps;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * Caches over an Ehcache 2 CacheManager; a named cache is made on its first request.
 */
public class EhCacheFactoryImpl implements CacheFactory {

	private CacheManager cacheManager = CacheManager.create();

	private Map<String, EhCache<?, ?>> pool = Maps.newConcurrentMap();

	@SuppressWarnings("unchecked")
	@Override
	public Cache<Object, Object> getCache(String cacheName) {
		return getCache(cacheName, Object.class, Object.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <K, V> Cache<K, V> getCache(String cacheName, Class<K> k, Class<V> v) {
		// The lock makes lookup, creation and put one step, so two threads asking for a new name
		// get one adapter; allCaches reads without it, which the concurrent map allows.
		synchronized (pool) {
			// The Class arguments are never checked, so a name first requested with other key and
			// value classes returns that existing adapter.
			EhCache<K, V> cache = (EhCache<K, V>) pool.get(cacheName);
			if (cache == null) {
				// A new name gets the manager's default cache settings.
				cacheManager.addCacheIfAbsent(cacheName);
				cache = new EhCache<K, V>(cacheManager.getEhcache(cacheName));
				pool.put(cacheName, cache);
			}
			return cache;
		}
	}

	@Override
	public Collection<Cache<?, ?>> allCaches() {
		return new ArrayList<Cache<?, ?>>(pool.values());
	}

	/**
	 * One Ehcache seen as a Cache.
	 */
	static class EhCache<K, V> implements Cache<K, V> {

		private static final long serialVersionUID = 1L;

		private transient Ehcache cache;

		EhCache(Ehcache cache) {
			this.cache = cache;
		}

		@SuppressWarnings("unchecked")
		@Override
		public V get(K key) {
			Element element = cache.get(key);
			return element == null ? null : (V) element.getObjectValue();
		}

		@Override
		public void put(K key, V value) {
			cache.put(new Element(key, value));
		}

		@Override
		public void remove(K key) {
			cache.remove(key);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Collection<K> keys() {
			return new ArrayList<K>(cache.getKeys());
		}

		@SuppressWarnings("unchecked")
		@Override
		public Collection<V> values() {
			Collection<V> values = new ArrayList<V>();
			// getAll maps a key to null when its element expired or was removed after getKeys ran,
			// so those keys are skipped.
			for (Element element : cache.getAll(cache.getKeys()).values()) {
				if (element != null)
					values.add((V) element.getObjectValue());
			}
			return values;
		}

		@Override
		public int getSize() {
			return cache.getSize();
		}

		@Override
		public boolean isIn(K key) {
			return cache.isKeyInCache(key);
		}

		@Override
		public void clear() {
			cache.removeAll();
		}
	}
}
