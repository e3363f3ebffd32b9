/*
 * Manual checks of JedisLock against Redis; main runs only the single-key scenario in lodingLock.
 */
package com.weldabex.cache.redis.redisLock;

import com.weldabex.cache.redis.redisClient.RedisAPI;
import com.weldabex.framework.util.MacUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JedisLockTest {

	private static ExecutorService executor = Executors.newFixedThreadPool(100);

    final static String key="investId";

	public static void main(String[] args) {

		lodingLock();

	}

	/**
	 * Queues ten tasks on the 100-thread pool, all contending for the same key. Each identifies
	 * itself by the local MAC with dashes and colons stripped plus its thread id, and releases
	 * only after a successful acquire.
	 */
	public static void run(){

		for(int i = 0; i < 10; i++){
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						JedisLock lock =  new JedisLock(key,MacUtil.getLocalMac().replaceAll("-", "").replace(":", ""),Thread.currentThread().getId(),60000);
						if(lock.acquire()){
							try {
								System.out.println("获得锁:"+Thread.currentThread().getId());
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								lock.release();
							}

						} else {
							System.out.println("没有获得锁:"+Thread.currentThread().getId());
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			});
		}
	}




	/**
	 * Prints index up to 10999 by recursion, using one stack frame per step.
	 */
	public static void rotat(int index){

		if(index<11000){
			System.out.println(index);
			index++;
			rotat(index);
		}
	}


	/**
	 * Acquires kkkk, deletes that key directly through RedisAPI, then reads getAcquire from a
	 * separate thread and prints the result.
	 */
	public static void lodingLock(){

		JedisLock lock =  new JedisLock("kkkk",false);

		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		RedisAPI.del("kkkk");

		new Thread(new Runnable() {
			@Override
			public void run() {
					boolean b= lock.getAcquire();
					System.out.println(b);
				}
			}
		).start();

	}

}
