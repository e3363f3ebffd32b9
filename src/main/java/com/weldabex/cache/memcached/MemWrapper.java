/*
 * Serializable contract for memcached wrappers, made of two no-argument configuration hooks.
 */
package com.weldabex.cache.memcached;

import java.io.Serializable;

/**
 * mem 包装类接口 定义了一种初始化配置的标准方法
 */
public interface MemWrapper extends Serializable {

	public void initConfig();

	public void initConfig4Govern();

}
