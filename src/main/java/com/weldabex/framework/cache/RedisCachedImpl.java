package com.weldabex.framework.cache;

import com.weldabex.cache.redis.redisClient.RedisAPI;
import com.weldabex.cache.redis.redisLock.JedisLock;
import com.weldabex.framework.util.SerializeUtil;

import java.util.Collection;

/**
 * 基于redis缓存实现
 */
public class RedisCachedImpl implements CacheFactory {

	/**
	 * Takes a redis lock on name plus "_lock", with 6000 passed as its timeout, then loads or
	 * creates and stores the cache object, releasing the lock however that ends. A busy lock makes
	 * it call itself again; an interruption keeps the thread's interrupt flag and returns null.
	 */
	@SuppressWarnings({ "hiding", "unchecked" })
	@Override
	public Cache<Object, Object> getCache(String name) {
		JedisLock lock = new JedisLock(name + "_lock", 6000);
		try {
			if (lock.acquire()) {
				RedisCache<Object, Object> cache = (RedisCache<Object, Object>) SerializeUtil
						.unSerialize(RedisAPI.getByte(name));
				if (cache == null) {
					cache = new RedisCache<Object, Object>(name);
					RedisAPI
							.set(name, SerializeUtil.serialize(cache));
				}
				return cache;
			} else {
				return this.getCache(name);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			lock.release();
		}

		return null;
	}

	/**
	 * Same as the untyped overload.
	 */
	@Override
	@SuppressWarnings({ "hiding", "unchecked" })
	public <K, V> Cache<K, V> getCache(String name, Class<K> k, Class<V> v) {
		JedisLock lock = new JedisLock(name + "_lock", 6000);
		try {
			if (lock.acquire()) {
				RedisCache<K, V> cache = (RedisCache<K, V>) SerializeUtil
						.unSerialize(RedisAPI.getByte(name));
				if (cache == null) {
					cache = new RedisCache<K, V>(name);
					String result = RedisAPI
							.set(name, SerializeUtil.serialize(cache));
					System.out.println(result);
				}
				return cache;
			} else {
				return this.getCache(name, k, v);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			lock.release();
		}
		return null;
	}

	@Override
	public Collection<Cache<?, ?>> allCaches() {
		return null;
	}

}
