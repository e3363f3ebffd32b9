package com.weldabex.cache.redis.redisLock;

import com.weldabex.cache.redis.redisClient.RedisAPI;
import com.weldabex.framework.util.MacUtil;

import java.util.Collections;

import redis.clients.jedis.Jedis;

/**
 * A lock held as one Redis key whose value names its holder: a MAC address and a thread id.
 */
public class JedisLock {

	static final String RELEASE_SCRIPT = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

	private static final int RETRY_MSECS = 100;

	private final String key;
	private final String value;
	/** How long acquire keeps trying; 0 tries once. */
	private int timeoutMsecs = 10 * 1000;
	/** How long the key lives once set. */
	private int expireMsecs = 60 * 1000;

	public JedisLock(String key, int timeoutMsecs) {
		this(key, MacUtil.getLocalMac(), Thread.currentThread().getId(), 60 * 1000);
		this.timeoutMsecs = timeoutMsecs;
	}

	public JedisLock(String key, String mac, long threadId, int expireMsecs) {
		this.key = key;
		this.value = mac + ":" + threadId;
		this.expireMsecs = expireMsecs;
	}

	/**
	 * With wait false, acquire tries once.
	 */
	public JedisLock(String key, boolean wait) {
		this(key, wait ? 10 * 1000 : 0);
	}

	/**
	 * Sets the key when it is absent, retrying until the timeout; true at once when this holder
	 * already has it.
	 */
	public boolean acquire() throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMsecs;
		Jedis jedis = RedisAPI.getPool().getResource();
		try {
			while (true) {
				if (value.equals(jedis.get(key)) || "OK".equals(jedis.set(key, value, "NX", "PX", expireMsecs)))
					return true;
				if (System.currentTimeMillis() >= deadline)
					return false;
				Thread.sleep(RETRY_MSECS);
			}
		} finally {
			jedis.close();
		}
	}

	/**
	 * Deletes the key only while it holds this holder's value.
	 */
	public void release() {
		Jedis jedis = RedisAPI.getPool().getResource();
		try {
			jedis.eval(RELEASE_SCRIPT, Collections.singletonList(key), Collections.singletonList(value));
		} finally {
			jedis.close();
		}
	}

	/**
	 * Whether the key still holds this holder's value.
	 */
	public boolean getAcquire() {
		Jedis jedis = RedisAPI.getPool().getResource();
		try {
			return value.equals(jedis.get(key));
		} finally {
			jedis.close();
		}
	}
}
