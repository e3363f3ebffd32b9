/*
 * Keeps entries in a ConcurrentHashMap owned by this instance, with no expiry or size limit.
 */
package com.weldabex.framework.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A cache kept in this JVM's memory.
 */
public class MapCacheImpl<K, V> implements Cache<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * ConcurrentHashMap rejects null, so a null key or value makes get, put, remove or isIn throw
	 * NullPointerException.
	 */
	private ConcurrentMap<K, V> map = new ConcurrentHashMap<K, V>();

	@Override
	public V get(K key) {
		return map.get(key);
	}

	@Override
	public void put(K key, V value) {
		map.put(key, value);
	}

	@Override
	public void remove(K key) {
		map.remove(key);
	}

	@Override
	public Collection<K> keys() {
		// keys and values return copies taken at call time.
		return new ArrayList<K>(map.keySet());
	}

	@Override
	public Collection<V> values() {
		return new ArrayList<V>(map.values());
	}

	@Override
	public int getSize() {
		return map.size();
	}

	@Override
	public boolean isIn(K key) {
		return map.containsKey(key);
	}

	@Override
	public void clear() {
		map.clear();
	}
}
