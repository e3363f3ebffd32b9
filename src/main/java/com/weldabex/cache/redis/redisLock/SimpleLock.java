package com.weldabex.cache.redis.redisLock;

import java.util.Collections;
import java.util.UUID;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * A Redis lock around a task: the task runs only while this instance holds the key.
 */
public class SimpleLock {

	private static JedisPool pool;

	private final String key;
	private final String value = UUID.randomUUID().toString();
	private final int timeoutMsecs;
	private final int expireMsecs;

	/**
	 * The pool every SimpleLock uses.
	 */
	public static void setPool(JedisPool jedisPool) {
		pool = jedisPool;
	}

	public SimpleLock(String key, int timeoutMsecs, int expireMsecs) {
		this.key = key;
		this.timeoutMsecs = timeoutMsecs;
		this.expireMsecs = expireMsecs;
	}

	/**
	 * Takes the lock, waiting up to the timeout, runs the task and releases the lock; the task
	 * does not run when the lock can't be had in time.
	 */
	public void wrap(Runnable task) {
		Jedis jedis = pool.getResource();
		try {
			long deadline = System.currentTimeMillis() + timeoutMsecs;
			while (!"OK".equals(jedis.set(key, value, "NX", "PX", expireMsecs))) {
				if (System.currentTimeMillis() >= deadline)
					return;
				Thread.sleep(100);
			}
			try {
				task.run();
			} finally {
				jedis.eval(JedisLock.RELEASE_SCRIPT, Collections.singletonList(key), Collections.singletonList(value));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			jedis.close();
		}
	}
}
