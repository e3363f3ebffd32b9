/*
 * Runs the Redis locks and the Redis cache factory against a local Redis server. Each test deletes
 * its keys before and after use, because the server keeps state between runs. JedisLock and
 * SimpleLock are checked for who holds a key and what happens when the key is taken. The cache is
 * checked for round trips across factory instances, for non-String keys and values, for concurrent
 * writers, and for an unreadable stored value.
 */
package com.weldabex.test.redis;

import static org.junit.Assert.*;

import com.weldabex.cache.redis.redisClient.RedisAPI;
import com.weldabex.cache.redis.redisLock.JedisLock;
import com.weldabex.cache.redis.redisLock.SimpleLock;
import com.weldabex.framework.cache.Cache;
import com.weldabex.framework.cache.RedisCachedImpl;
import com.weldabex.framework.exception.SystemException;
import com.weldabex.test.hibernate.Menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Locks and the cache factory against the local Redis.
 */
public class RedisTest {

	/**
	 * Every key used here begins with this prefix.
	 */
	static final String P = "weldabex.test.redis.";

	@Test
	public void jedisLockHolders() throws Exception {
		String k = P + "lock";
		RedisAPI.del(k);
		JedisLock a = new JedisLock(k, "a", 1, 60000);
		JedisLock b = new JedisLock(k, false);
		assertTrue(a.acquire());
		// The same holder can acquire again while it already holds the lock.
		assertTrue(a.acquire());
		long t = System.currentTimeMillis();
		assertFalse(b.acquire());
		// b gives up at once instead of waiting; its attempt must finish well within a second.
		assertTrue(System.currentTimeMillis() - t < 1000);
		// Releasing a lock that b never got must not free a's hold.
		b.release();
		assertTrue(a.getAcquire());
		a.release();
		assertTrue(b.acquire());
		assertFalse(a.getAcquire());
		RedisAPI.del(k);
		// Once the key is deleted directly in Redis, b no longer reports holding the lock.
		assertFalse(b.getAcquire());
		assertTrue(new JedisLock(k, "c", 3, 300).acquire());
		JedisLock d = new JedisLock(k, 3000);
		// d acquires the key even though c was never released.
		assertTrue(d.acquire());
		d.release();
	}

	@Test
	public void simpleLockWrap() throws Exception {
		String k = P + "simple";
		RedisAPI.del(k);
		// SimpleLock needs its pool set before any lock is created.
		SimpleLock.setPool(RedisAPI.getPool());
		final AtomicInteger runs = new AtomicInteger();
		Runnable task = new Runnable() {
			public void run() {
				runs.incrementAndGet();
			}
		};
		new SimpleLock(k, 300, 60000).wrap(task);
		new SimpleLock(k, 300, 60000).wrap(task);
		assertEquals(2, runs.get());
		JedisLock other = new JedisLock(k, "other", 1, 60000);
		assertTrue(other.acquire());
		// While another holder has the key, wrap skips the task and leaves that hold in place.
		new SimpleLock(k, 300, 60000).wrap(task);
		assertEquals(2, runs.get());
		assertTrue(other.getAcquire());
		other.release();
	}

	@Test
	public void redisCacheRoundTrip() {
		String name = P + "cache";
		RedisAPI.del(name);
		Cache<String, String> c = new RedisCachedImpl().getCache(name, String.class, String.class);
		c.clear();
		c.put("a", "1");
		c.put("b", "2");
		// The whole cache is stored as one byte value under the cache's name.
		assertNotNull(RedisAPI.getByte(name));
		// A new factory instance, using the untyped overload, reads the same stored cache.
		Cache<Object, Object> again = new RedisCachedImpl().getCache(name);
		assertEquals("1", again.get("a"));
		assertEquals(new HashSet<Object>(Arrays.asList("a", "b")), new HashSet<Object>(again.keys()));
		assertEquals(new HashSet<Object>(Arrays.asList("1", "2")), new HashSet<Object>(again.values()));
		assertEquals(2, again.getSize());
		assertTrue(c.isIn("b"));
		c.remove("a");
		assertNull(c.get("a"));
		assertFalse(c.isIn("a"));
		assertEquals(1, c.getSize());
		c.clear();
		assertNull(c.get("b"));
		assertEquals(0, c.getSize());
		RedisAPI.del(name);
	}

	@Test
	public void cachedNodesKeepTheirAttributes() {
		String name = P + "nodes";
		RedisAPI.del(name);
		Menu orig = new Menu("orig");
		orig.setAttribute("colour", "red");
		new RedisCachedImpl().getCache(name, String.class, Menu.class).put("orig", orig);
		Menu back = (Menu) new RedisCachedImpl().getCache(name).get("orig");
		// The Menu comes back with both its name and its attribute map.
		assertEquals("orig {colour=red}", back.getName() + " " + back.getAttributes());
		RedisAPI.del(name);
	}

	@Test
	public void nonStringKeys() {
		String name = P + "numbers";
		RedisAPI.del(name);
		Cache<Integer, String> c = new RedisCachedImpl().getCache(name, Integer.class, String.class);
		c.clear();
		c.put(7, "seven");
		assertTrue(c.isIn(7));
		assertEquals(Arrays.asList("seven"), new ArrayList<Object>(c.values()));
		c.clear();
		RedisAPI.del(name);
	}

	@Test
	public void concurrentPutsKeepEveryKey() throws Exception {
		final String name = P + "concurrent";
		RedisAPI.del(name);
		new RedisCachedImpl().getCache(name).clear();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			// The two threads write disjoint keys, 0 to 49 and 100 to 149, each through its own
			// cache handle.
			final int first = t * 100;
			threads[t] = new Thread() {
				public void run() {
					Cache<Object, Object> c = new RedisCachedImpl().getCache(name);
					for (int i = first; i < first + 50; i++)
						c.put(i, "v");
				}
			};
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		Cache<Object, Object> c = new RedisCachedImpl().getCache(name);
		// All 100 keys must survive, so neither thread's write of the stored cache may discard the
		// other's entries.
		assertEquals(100, c.getSize());
		c.clear();
		RedisAPI.del(name);
	}

	@Test
	public void lockFreedWhenTheStoredCacheIsUnreadable() {
		String name = P + "unreadable";
		// Raw bytes that are not a serialized cache are stored under the cache's name.
		RedisAPI.set(name, "not serialized".getBytes());
		try {
			new RedisCachedImpl().getCache(name);
			fail();
		} catch (SystemException e) {
		}
		// After the failed load, the name + "_lock" key must be gone; the typed overload is then
		// checked the same way.
		assertNull(RedisAPI.getByte(name + "_lock"));
		try {
			new RedisCachedImpl().getCache(name, String.class, String.class);
			fail();
		} catch (SystemException e) {
		}
		assertNull(RedisAPI.getByte(name + "_lock"));
		RedisAPI.del(name);
	}
}
