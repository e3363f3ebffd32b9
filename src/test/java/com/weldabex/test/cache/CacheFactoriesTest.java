/*
 * Tests that the cache configuration file picks the cache factory, that the map and Ehcache
 * factories keep one contract, and that the thread-bound factory serves only the thread it was set
 * up on.
 */
package com.weldabex.test.cache;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.weldabex.framework.cache.Cache;
import com.weldabex.framework.cache.CacheFactory;
import com.weldabex.framework.cache.CacheFactoryFactory;
import com.weldabex.framework.cache.CachRegistryConfig;
import com.weldabex.framework.cache.EhCacheFactoryImpl;
import com.weldabex.framework.cache.MapCacheFactoryImpl;
import com.weldabex.framework.cache.ThreadCacheFactory;

/**
 * The in-JVM cache factories, and the one CachedConfig.xml chooses.
 */
public class CacheFactoriesTest {

	private static CacheFactory chosen() {
		// A fresh context per call makes the configuration be read again, so a swapped class
		// loader takes effect.
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(CachRegistryConfig.class);
		try {
			return ctx.getBean(CacheFactoryFactory.class).getCacheFactory();
		} finally {
			ctx.close();
		}
	}

	@Test
	public void configChoosesFactory() {
		assertTrue(chosen() instanceof MapCacheFactoryImpl);
		// ehcache-conf/CachedConfig.xml shadows the shipped one: a disabled MapCache, an enabled EhCache
		final ClassLoader old = Thread.currentThread().getContextClassLoader();
		// ClassLoader.getResourceAsStream goes through getResource, so overriding getResource
		// alone redirects resource reads such as ResourceUtil's to the ehcache-conf copy when one
		// exists.
		Thread.currentThread().setContextClassLoader(new ClassLoader(old) {
			@Override
			public URL getResource(String name) {
				URL url = old.getResource("ehcache-conf/" + name);
				return url != null ? url : super.getResource(name);
			}
		});
		try {
			assertTrue(chosen() instanceof EhCacheFactoryImpl);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	private static void checkFactory(CacheFactory factory) {
		Cache<String, Integer> cache = factory.getCache("cacheTest.a", String.class, Integer.class);
		// The same name yields the same cache whether or not key and value types are passed.
		assertSame(cache, factory.getCache("cacheTest.a", String.class, Integer.class));
		assertSame(cache, factory.getCache("cacheTest.a"));
		Cache<Object, Object> other = factory.getCache("cacheTest.b");
		assertNotSame(cache, other);
		assertTrue(factory.allCaches().containsAll(Arrays.asList(cache, other)));
		cache.put("k1", 1);
		cache.put("k2", 2);
		// Putting k1 again replaces its value, so the size stays 2 and the values are 3 and 2.
		cache.put("k1", 3);
		assertEquals(Integer.valueOf(3), cache.get("k1"));
		assertEquals(2, cache.getSize());
		assertEquals(new HashSet<>(Arrays.asList("k1", "k2")), new HashSet<>(cache.keys()));
		assertEquals(new HashSet<>(Arrays.asList(3, 2)), new HashSet<>(cache.values()));
		// Caches of different names keep separate contents.
		assertEquals(0, other.getSize());
		cache.remove("k2");
		assertNull(cache.get("k2"));
		assertFalse(cache.isIn("k2"));
		assertTrue(cache.isIn("k1"));
		cache.clear();
		assertEquals(0, cache.getSize());
		assertTrue(cache.keys().isEmpty() && cache.values().isEmpty());
	}

	@Test
	public void mapFactory() {
		checkFactory(new MapCacheFactoryImpl());
	}

	@Test
	public void ehFactory() {
		checkFactory(new EhCacheFactoryImpl());
	}

	@Test
	public void threadFactoryServesOnlyItsThread() throws Exception {
		final ThreadCacheFactory factory = new ThreadCacheFactory();
		// Before initCacheFactory the thread has no factory, so lookups give null rather than
		// failing.
		assertNull(factory.getCache("cacheTest.t"));
		assertNull(factory.allCaches());
		MapCacheFactoryImpl mine = new MapCacheFactoryImpl();
		ThreadCacheFactory.initCacheFactory(mine);
		try {
			assertSame(mine.getCache("cacheTest.t"), factory.getCache("cacheTest.t", String.class, String.class));
			assertEquals(mine.allCaches(), factory.allCaches());
			// Starts as a non-null marker, so a null after join shows the other thread ran and
			// found no factory.
			final Object[] seen = { "" };
			Thread thread = new Thread(() -> seen[0] = factory.getCache("cacheTest.t"));
			thread.start();
			thread.join();
			assertNull(seen[0]);
		} finally {
			// Unbinds the factory even when an assertion fails, so it does not carry over to other
			// tests run on this thread.
			ThreadCacheFactory.destroyCacheFactory();
		}
		assertNull(factory.getCache("cacheTest.t"));
	}
}
