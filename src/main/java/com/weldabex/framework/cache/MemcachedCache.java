/*
 * Adapts a whalin MemCachedClient to Spring's Cache interface. Each key is prefixed with the cache
 * name, so several named caches can share one memcached client.
 */
package com.weldabex.framework.cache;

import com.whalin.MemCached.MemCachedClient;

import java.util.Date;

import org.springframework.cache.support.SimpleValueWrapper;

public class MemcachedCache implements org.springframework.cache.Cache {
	private MemCachedClient client;
	private String name;

	/**
	 * Passed as the expiry on every put: the client sends a Date as seconds, and 0 means no time
	 * limit.
	 */
	public final static Date EXPIRY = new Date(0);

	public MemcachedCache(String name, MemCachedClient client) {
		this.name = name;
		this.client = client;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getNativeCache() {
		return client;
	}

	@Override
	public org.springframework.cache.Cache.ValueWrapper get(Object key) {
		Object value = client.get(toCacheKey(key));
		// A null from the client becomes a null wrapper, which Spring treats as a cache miss.
		return value != null ? new SimpleValueWrapper(value) : null;
	}

	@Override
	public void put(Object key, Object value) {
		// TODO Add expiry support
		client.set(toCacheKey(key), value, MemcachedCache.EXPIRY);
	}

	@Override
	public void evict(Object key) {
		client.delete(toCacheKey(key));
	}

	@Override
	public void clear() {
		// flushAll empties the whole memcached server, not only the keys under this cache's
		// prefix, so clearing one cache clears the items of every cache on that server.
		client.flushAll();
	}

	public void setClient(MemCachedClient client) {
		this.client = client;
	}

	public MemCachedClient getClient() {
		return client;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * For example, name "books" and key 7 give "___cache.books.7".
	 */
	public String toCacheKey(Object key) {
		return "___cache." + name + "." + String.valueOf(key);
	}

	@Override
	public <T> T get(Object key, Class<T> type) {
		return null;
	}

	@Override
	public ValueWrapper putIfAbsent(Object key, Object value) {
		return null;
	}

}
