package com.weldabex.cache.redis.redisClient;

import com.weldabex.cache.redis.Constants;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.util.SafeEncoder;

/**
 * Redis access over one JedisPool. The host is Constants.HOST unless the system property
 * redis.host names another. The pool runs no idle evictor: its timer thread ignores interrupts
 * and would outlive a program run with exec:java.
 */
public class RedisAPI {

	private static JedisPool pool;

	public static synchronized JedisPool getPool() {
		if (pool == null) {
			GenericObjectPoolConfig config = new GenericObjectPoolConfig();
			config.setMaxTotal(Constants.MAX_ACTIVE);
			config.setMaxIdle(Constants.MAX_IDLE);
			config.setMaxWaitMillis(Constants.MAX_WAIT);
			pool = new JedisPool(config, System.getProperty("redis.host", Constants.HOST), Constants.PORT);
		}
		return pool;
	}

	/**
	 * Returns Redis's reply, "OK".
	 */
	public static String set(String key, byte[] value) {
		Jedis jedis = getPool().getResource();
		try {
			return jedis.set(SafeEncoder.encode(key), value);
		} finally {
			jedis.close();
		}
	}

	/**
	 * Null when the key is absent.
	 */
	public static byte[] getByte(String key) {
		Jedis jedis = getPool().getResource();
		try {
			return jedis.get(SafeEncoder.encode(key));
		} finally {
			jedis.close();
		}
	}

	public static Long del(String key) {
		Jedis jedis = getPool().getResource();
		try {
			return jedis.del(key);
		} finally {
			jedis.close();
		}
	}
}
