/*
 * Gives callers asking for the same resource ID one shared SysnKeyLock. Locks in use live in core;
 * releaseLock unlocks a lock and parks it in an LRU cache of 10000, where getLock reuses it.
 */
package com.weldabex.framework.lock;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.map.LRUMap;

/**
 * SysnLockPool
 *
 *
 */
public class SysnLockPool {
	private static final int POOLSIZE = 10000;
	private Object lockWite = new Object();
	private ConcurrentHashMap<String,SysnKeyLock> core = new ConcurrentHashMap<String,SysnKeyLock>();
	private LRUMap cache = new LRUMap(POOLSIZE);

	public SysnKeyLock getLock(String resourceID) {
		SysnKeyLock lock = null;
		// One monitor guards both maps, so moving a lock between them is atomic.
		synchronized(lockWite){
			lock = core.get(resourceID);
			if(lock == null){
				lock = (SysnKeyLock)cache.get(resourceID);
				if(lock == null){
					lock = new SysnKeyLock(resourceID);
				}else{
					cache.remove(resourceID);
				}
				core.put(resourceID, lock);
			}
		}
		return lock;
	}

	public void releaseLock(SysnKeyLock lock){
		synchronized(lockWite){
			core.remove(lock.getKey());
			cache.put(lock.getKey(), lock);
			lock.unlock();
		}
	}
}
