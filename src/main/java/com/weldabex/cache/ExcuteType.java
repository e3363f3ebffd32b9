package com.weldabex.cache;

/**
 * Update strategy for a cached field, read from the tp attribute of WeldabexCache.
 */
public enum ExcuteType {
	/**
	 *   热更
	 */
	HOT,
	
	/**
	 *   初始化一次
	 */
	COLD,
	
	LOCK;
}
