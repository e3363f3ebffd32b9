/*
 * Runs a Runnable under a SimpleLock named test, using the Redis pool taken from RedisAPI.
 */
package com.weldabex.cache.redis.redisLock;

import com.weldabex.cache.redis.redisClient.RedisAPI;

import redis.clients.jedis.JedisPool;

public class SimpleLockTest {
	public static void main(String[] args) {


        JedisPool pool = RedisAPI.getPool();
        // The pool is set on SimpleLock statically before the lock is constructed and wrap is
        // called.
        SimpleLock.setPool(pool);
        final SimpleLock lock = new SimpleLock("test", 3000, 300000);

        lock.wrap(new Runnable() {
            @Override
            public void run() {
                System.out.println("ddddddddddddddddddd");
            }
        });

	}
}
