/*
 * Delegates each CacheFactory call to a factory bound to the current thread through a static
 * ThreadLocal. Callers bind one with initCacheFactory before use and unbind it with
 * destroyCacheFactory. Without a binding, every method returns null.
 */
package com.weldabex.framework.cache;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadCacheFactory implements CacheFactory {

	static Log log = LogFactory.getLog(ThreadCacheFactory.class);

	/**
	 * Static, so the binding is per thread and shared by all instances of this class.
	 */
	static ThreadLocal<CacheFactory> tl = new ThreadLocal<CacheFactory>();

	static CacheFactory noCacheFactory = new NoneCacheFactory();

	public static void initCacheFactory(CacheFactory cacheFactory) {
		log.debug("Init cache factoy for thread:" + Thread.currentThread());
		tl.set(cacheFactory);
	}

	public static void destroyCacheFactory() {
		log.debug("Destroy cache factoy for thread:" + Thread.currentThread());
		// remove, rather than set(null), drops the thread's entry, so a reused thread does not
		// keep the previous factory.
		tl.remove();
	}

	@Override
	public Cache<Object, Object> getCache(String cacheName) {
		CacheFactory cacheFactory = tl.get();
		if (cacheFactory != null) {
			return cacheFactory.getCache(cacheName);
		} else {
			return null;
		}
	}

	@Override
	public <K, V> Cache<K, V> getCache(String cacheName, Class<K> k, Class<V> v) {
		CacheFactory cacheFactory = tl.get();
		if (cacheFactory != null) {
			return cacheFactory.getCache(cacheName,k,v);
		} else {
			return null;
		}
	}

	@Override
	public Collection<Cache<?, ?>> allCaches() {
		CacheFactory cacheFactory = tl.get();
		if (cacheFactory != null) {
			return cacheFactory.allCaches();
		} else {
			return null;
		}
	}

}
