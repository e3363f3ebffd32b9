package com.weldabex.framework.lock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A reentrant lock that remembers the resource id it guards.
 */
public class SysnKeyLock extends ReentrantLock {

	private static final long serialVersionUID = 1L;

	private final String key;

	public SysnKeyLock(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
