package com.weldabex.cache.memcached;

import java.util.Date;

/**
 * memcached 操作入口，一个进程一个实例。While used() is false no request is sent: reads give
 * null, writes give false and acquire gives true.
 */
public class MemApi extends MemWrapper4Super {

	private static final long serialVersionUID = 1L;

	/**
	 * A lock entry expires after this, so a dead holder frees it; the client sends a Date as
	 * seconds, which memcached reads as a time from now up to 30 days.
	 */
	private static final Date LOCK_EXPIRY = new Date(30 * 1000);

	private static MemApi instance;

	private MemApi() {
	}

	public static synchronized MemApi getInstance() {
		if (instance == null) {
			instance = new MemApi();
		}
		return instance;
	}

	public Object get(String key) {
		return used() ? memClient.get(key) : null;
	}

	public boolean set(String key, Object value) {
		return used() && memClient.set(key, value);
	}

	public boolean replace(String key, Object value) {
		return used() && memClient.replace(key, value);
	}

	public boolean delete(String key) {
		return used() && memClient.delete(key);
	}

	public Object[] getMultiArray(String[] keys) {
		return used() ? memClient.getMultiArray(keys) : null;
	}

	/**
	 * Takes the lock named by key: false while another holder has it.
	 */
	public boolean acquire(String key) {
		return !used() || memClient.add(key, Boolean.TRUE, LOCK_EXPIRY);
	}

	public boolean release(String key) {
		return delete(key);
	}
}
