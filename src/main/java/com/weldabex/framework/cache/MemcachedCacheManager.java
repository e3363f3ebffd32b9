/*
 * Spring cache manager whose caches are MemcachedCache objects over one autowired client. Each
 * cache is created lazily the first time its name is asked for.
 */
package com.weldabex.framework.cache;

import com.whalin.MemCached.MemCachedClient;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.support.AbstractCacheManager;

public class MemcachedCacheManager extends AbstractCacheManager {

	@Autowired
	private MemCachedClient client;

	public MemCachedClient getClient() {
		return client;
	}

	public void setClient(MemCachedClient client) {
		this.client = client;
	}

	protected Collection<? extends org.springframework.cache.Cache> loadCaches() {
		Collection<String> names = getCacheNames();

		Collection<org.springframework.cache.Cache> caches = new LinkedHashSet<org.springframework.cache.Cache>(
				names.size());

		for (String name : names) {
			caches.add(getCache(name));
		}

		return caches;
	}

	@Override
	public org.springframework.cache.Cache getCache(String name) {
		// Returns an already registered cache if there is one. Otherwise a new one is made and
		// added with addCache, so later calls find it.
		org.springframework.cache.Cache cache = super.getCache(name);

		if (cache == null) {
			cache = new MemcachedCache(name, client);
			this.addCache(cache);
		}

		return cache;
	}

}
