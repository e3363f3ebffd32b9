/*
 * Keeps each entry as a serialized value in redis under a prefixed key. An index map from each key
 * to its last put time is stored, serialized, under "all.map" in the same namespace. Writes update
 * the entry first and then the index while holding a JedisLock. Size, membership, key listing and
 * values read the index, and the object holds only its name, so it can itself be serialized and
 * stored.
 */
package com.weldabex.framework.cache;

import com.google.common.collect.Maps;
import com.weldabex.cache.redis.redisClient.RedisAPI;
import com.weldabex.cache.redis.redisLock.JedisLock;
import com.weldabex.framework.exception.SystemException;
import com.weldabex.framework.util.SerializeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * RedisCache 实现基于redis的缓存操作。
 */
public class RedisCache<K, V> implements Cache<K, V> {

	/**
	 * Kept fixed so that a cache object stored by an earlier build still reads back.
	 */
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * 
	 * @param name
	 *            缓存名称,空间
	 */
	public RedisCache(String name) {
		this.name = name;
	}

	public String getCacheKey(Object key) {
		return "___cache.entity." + name + "." + String.valueOf(key);
	}

	@SuppressWarnings("unchecked")
	protected Map<K, Long> getCacheMap() {
		String cacheName = this.getCacheKey("all.map");
		Map<K, Long> map = (Map<K, Long>) SerializeUtil.unSerialize(RedisAPI
				.getByte(cacheName));
		// An absent or empty index is replaced by a new empty map, which is also written back, so
		// the first read creates the index item.
		if (map == null || map.size() == 0) {
			map = Maps.newConcurrentMap();
			RedisAPI.set(cacheName, SerializeUtil.serialize(map));
		}
		return map;
	}

	protected void saveCacheMap(Map<K, Long> map) {
		RedisAPI.set(this.getCacheKey("all.map"), SerializeUtil.serialize(map));
	}

	/**
	 * Takes the redis lock that guards the index while it is read, changed and saved, so writers on
	 * other threads or hosts don't drop each other's keys. It waits up to the lock's expiry.
	 */
	protected JedisLock lockCacheMap() {
		JedisLock lock = new JedisLock(this.getCacheKey("all.map") + "_lock", 60 * 1000);
		try {
			if (lock.acquire())
				return lock;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Reached when acquire returns false or was interrupted, so put, remove and clear stop
		// with this exception instead of changing the index.
		throw new SystemException("the index of cache " + name + " is locked");
	}

	@Override
	public V get(K key) {
		V value = null;
		// Any failure in reading or deserializing is printed and yields null, so a broken entry
		// reads as missing.
		try {
			value = (V) SerializeUtil.unSerialize(RedisAPI.getByte(getCacheKey(key)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	@Override
	public void put(K key, V value) {
		// The value is stored before the lock is taken, so it stays written even when lockCacheMap
		// then throws.
		RedisAPI.set(this.getCacheKey(key),
				SerializeUtil.serialize(value));
		JedisLock lock = lockCacheMap();
		try {
			Map<K, Long> map = getCacheMap();
			map.put(key, System.currentTimeMillis());
			this.saveCacheMap(map);
		} finally {
			lock.release();
		}
	}

	@Override
	public void clear() {
		JedisLock lock = lockCacheMap();
		try {
			Map<K, Long> map = getCacheMap();
			// Deletes every indexed entry and saves the emptied index before the lock is released.
			for (K key : map.keySet()) {
				RedisAPI.del(this.getCacheKey(key));
			}
			map.clear();
			saveCacheMap(map);
		} finally {
			lock.release();
		}
	}

	@Override
	public void remove(K key) {
		RedisAPI.del(this.getCacheKey(key));
		JedisLock lock = lockCacheMap();
		try {
			Map<K, Long> map = getCacheMap();
			map.remove(key);
			saveCacheMap(map);
		} finally {
			lock.release();
		}
	}

	@Override
	public int getSize() {
		return this.getCacheMap().size();
	}

	@Override
	public boolean isIn(K key) {
		return this.getCacheMap().containsKey(key);
	}

	@Override
	public Collection<K> keys() {
		return this.getCacheMap().keySet();
	}

	@Override
	public Collection<V> values() {
		List<V> list = new ArrayList<V>();
		Map<K, Long> map = this.getCacheMap();
		// Each indexed key is turned into its full redis key, then fetched and deserialized one at
		// a time, in the index's iteration order.
		String[] keys = map.keySet().stream().map(String::valueOf).toArray(String[]::new);
		for (int i = 0; i < keys.length; i++) {
			keys[i] = getCacheKey(keys[i]);
		}
		if(keys != null && keys.length>0){
			for(String key:keys){
				list.add((V) SerializeUtil.unSerialize(RedisAPI.getByte(key)));
			}
		}
		return list;
	}
}

/* vim: set ts=4 sw=4 tw=120: */
