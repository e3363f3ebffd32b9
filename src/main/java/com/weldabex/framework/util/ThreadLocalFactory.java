/*
 * Creates ThreadLocal instances and records each one in a shared static list, so that
 * cleanAllThreadLocals can later clear the calling thread's value in every one of them.
 */
package com.weldabex.framework.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadLocalFactory{		
	/**
	 * CopyOnWriteArrayList lets the clean-up loop iterate over a snapshot while other threads
	 * register new ThreadLocals.
	 */
	static List<ThreadLocal<?>> threadLocals = new CopyOnWriteArrayList<ThreadLocal<?>>();
	public static ThreadLocal<?> createThreadLocal(){
		return createThreadLocal(Object.class);
	}
	@SuppressWarnings("unchecked")
	public static <T> ThreadLocal<T> createThreadLocal(Class<?> type){
		ThreadLocal<T> tl = new ThreadLocal<T>();
		threadLocals.add(tl);
		return tl;
	}
	
	public static void cleanAllThreadLocals(){
		for(ThreadLocal<?> tl : threadLocals){
			tl.remove();
		}
	}
}
