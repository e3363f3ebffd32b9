/*
 * Runs the memcached-backed helpers against a local memcached: the MemApi pool settings and its
 * acquire/release lock, the two cache factories, and a Spring CacheManager. Two cache handles are
 * checked by writing through one and reading through the other. Every key starts with a prefix
 * unique to the test instance, so leftovers from other runs do not interfere.
 */
package com.weldabex.test.memcached;

import static org.junit.Assert.*;

import com.weldabex.cache.memcached.MemApi;
import com.weldabex.cache.memcached.MemWrapper4Super;
import com.weldabex.cache.memcached.SpyMemcachedClientSource;
import com.weldabex.framework.cache.Cache;
import com.weldabex.framework.cache.CacheFactory;
import com.weldabex.framework.cache.DangaMemcachedCache;
import com.weldabex.framework.cache.DangaMemcachedImpl;
import com.weldabex.framework.cache.MemcachedCacheManager;
import com.weldabex.framework.cache.SpyMemcachedCacheFactory;
import com.whalin.MemCached.MemCachedClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Against the memcached on 127.0.0.1:11210, set up from the test MemCachedConfig.xml.
 */
public class MemcachedTest {

	/**
	 * nanoTime makes the key prefix differ for each test instance.
	 */
	private final String id = "weldabex.test.memcached." + System.nanoTime() + ".";

	/**
	 * Reads a private static field of MemWrapper4Super; get(null) works only because the field is
	 * static.
	 */
	private static Object field(String name) throws Exception {
		Field f = MemWrapper4Super.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void poolKeepsOnlyAnsweringServers() throws Exception {
		MemApi.getInstance();
		assertTrue(MemApi.used());
		// After setup, the pool's server list, weights and connection setting hold only these
		// values.
		assertArrayEquals(new String[] { "127.0.0.1:11210" }, (String[]) field("serverListArr"));
		assertArrayEquals(new Integer[] { 3 }, (Integer[]) field("weightListArr"));
		assertEquals("20", ((Map<?, ?>) field("serverConfig")).get("maxConn"));
	}

	@Test
	public void acquireIsFalseWhileHeld() {
		MemApi api = MemApi.getInstance();
		String key = id + "lock";
		// acquire succeeds only while no one holds the key; after release it can be taken again.
		assertTrue(api.acquire(key));
		assertFalse(api.acquire(key));
		assertTrue(api.release(key));
		assertTrue(api.acquire(key));
		api.release(key);
	}

	@Test
	public void dangaFactory() {
		CacheFactory factory = new DangaMemcachedImpl();
		String name = id + "danga";
		Cache<Object, Object> cache = factory.getCache(name);
		assertTrue(cache instanceof DangaMemcachedCache);
		// The Danga factory also stores the cache object in MemApi under the cache's name.
		assertTrue(MemApi.getInstance().get(name) instanceof DangaMemcachedCache);
		check(cache, factory.getCache(name, Object.class, Object.class));
	}

	@Test
	public void dangaNonStringKeys() {
		Cache<Integer, String> cache = new DangaMemcachedImpl().getCache(id + "numbers", Integer.class, String.class);
		cache.put(7, "seven");
		assertTrue(cache.isIn(7));
		assertEquals(Arrays.asList("seven"), new ArrayList<Object>(cache.values()));
		cache.clear();
	}

	@Test
	public void spyFactory() throws Exception {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(
				SpyMemcachedClientSource.class, SpyMemcachedCacheFactory.class);
		try {
			CacheFactory factory = ctx.getBean(CacheFactory.class);
			Cache<Object, Object> cache = factory.getCache(id + "spy");
			// The Spy factory returns the same cache instance for the untyped and typed lookups.
			assertSame(cache, factory.getCache(id + "spy", Object.class, Object.class));
			check(cache, cache);
		} finally {
			// The Spy client is shut down before the context closes, and the finally block makes
			// sure this happens even when an assertion fails.
			ctx.getBean(SpyMemcachedClientSource.class).getMemcachedClient().shutdown();
			ctx.close();
		}
	}

	/**
	 * Writes through one handle of a cache and reads through the other.
	 */
	private static void check(Cache<Object, Object> cache, Cache<Object, Object> again) {
		cache.put("a", "1");
		cache.put("b", "2");
		assertEquals("1", again.get("a"));
		// Keys and values are compared as sets because the cache does not promise an order.
		assertEquals(new HashSet<Object>(Arrays.asList("a", "b")), new HashSet<Object>(again.keys()));
		assertEquals(new HashSet<Object>(Arrays.asList("1", "2")), new HashSet<Object>(again.values()));
		assertEquals(2, again.getSize());
		assertTrue(again.isIn("b"));
		cache.remove("a");
		assertNull(again.get("a"));
		assertFalse(again.isIn("a"));
		cache.clear();
		assertNull(again.get("b"));
		assertEquals(0, again.getSize());
	}

	@Test
	public void springCacheManager() {
		MemApi.getInstance();
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		// The client must be registered as a singleton before MemcachedCacheManager is registered
		// and the context is refreshed.
		ctx.getBeanFactory().registerSingleton("client", new MemCachedClient());
		ctx.register(MemcachedCacheManager.class);
		ctx.refresh();
		CacheManager manager = ctx.getBean(CacheManager.class);
		org.springframework.cache.Cache cache = manager.getCache(id + "mgr");
		assertSame(cache, manager.getCache(id + "mgr"));
		cache.put("k", "v");
		// get returns a wrapper, so a missing key is null and a stored value is read through
		// get().
		assertEquals("v", cache.get("k").get());
		cache.evict("k");
		assertNull(cache.get("k"));
		cache.put("k", "v");
		cache.clear();
		assertNull(cache.get("k"));
		ctx.close();
	}
}
