/*
 * Each entry sits under its own memcached key; put and remove also read, change and write back the
 * whole index map, and keys, getSize, isIn and clear work from that index while get reads the
 * entry directly.
 */
package com.weldabex.framework.cache;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

/**
 * A cache over spymemcached: each entry under its own memcached key, with an index map of key to
 * last put time stored under "all.map", as DangaMemcachedCache does.
 */
public class SpyMemcachedCache<K, V> implements Cache<K, V> {

	private static final long serialVersionUID = 1L;

	private String name;
	private transient MemcachedClient client;

	public SpyMemcachedCache(String name, MemcachedClient client) {
		this.name = name;
		this.client = client;
	}

	public String getCacheKey(Object key) {
		// Example: cache user with key 42 gives ___cache.entity.user.42.
		return "___cache.entity." + name + "." + String.valueOf(key);
	}

	@SuppressWarnings("unchecked")
	protected Map<K, Long> getCacheMap() {
		Map<K, Long> map = (Map<K, Long>) client.get(getCacheKey("all.map"));
		// A missing index reads as a new empty map, so the first put starts the index.
		return map == null ? Maps.<K, Long> newConcurrentMap() : map;
	}

	protected void saveCacheMap(Map<K, Long> map) {
		set(getCacheKey("all.map"), map);
	}

	private void set(String key, Object value) {
		try {
			// Expiry 0 asks memcached to keep the value with no time limit; waiting on the future
			// turns a failed write into an IllegalStateException.
			client.set(key, 0, value).get();
		} catch (Exception e) {
			throw new IllegalStateException("memcached set failed: " + key, e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(K key) {
		// Reads memcached directly, so a value memcached has evicted reads null even while its key
		// is still in the index.
		return (V) client.get(getCacheKey(key));
	}

	@Override
	public void put(K key, V value) {
		set(getCacheKey(key), value);
		Map<K, Long> map = getCacheMap();
		map.put(key, System.currentTimeMillis());
		saveCacheMap(map);
	}

	@Override
	public void remove(K key) {
		client.delete(getCacheKey(key));
		Map<K, Long> map = getCacheMap();
		map.remove(key);
		saveCacheMap(map);
	}

	@Override
	public Collection<K> keys() {
		// The set belongs to a freshly read index; changes to it are not saved back.
		return getCacheMap().keySet();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<V> values() {
		List<String> keys = new ArrayList<String>();
		for (K key : getCacheMap().keySet()) {
			keys.add(getCacheKey(key));
		}
		List<V> list = new ArrayList<V>();
		if (!keys.isEmpty()) {
			// getBulk returns only the keys it found, so missing entries are left out of the list.
			for (Object value : client.getBulk(keys).values()) {
				list.add((V) value);
			}
		}
		return list;
	}

	@Override
	public int getSize() {
		return getCacheMap().size();
	}

	@Override
	public boolean isIn(K key) {
		return getCacheMap().containsKey(key);
	}

	@Override
	public void clear() {
		Map<K, Long> map = getCacheMap();
		for (K key : map.keySet()) {
			client.delete(getCacheKey(key));
		}
		map.clear();
		saveCacheMap(map);
	}
}
