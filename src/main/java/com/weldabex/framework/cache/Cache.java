package com.weldabex.framework.cache;

import java.io.Serializable;
import java.util.Collection;

/**
 * 封装缓存的基本接口
 */
public interface Cache<K, V> extends Serializable {
	/**
	 * 根据key值从缓存中获取对应的Object对象
	 *
	 * @param key 缓存对象的key值
	 * @return Object 从缓存中取出的对象
	 */
	public V get(K key);

	/**
	 * 将数据装入缓存中
	 *
	 * @param key 装入缓存的key值
	 * @param value 装入缓存的数据
	 */
	public void put(K key, V value);

	/**
	 * 缓存中删除值
	 *
	 * @param key key
	 */
	public void remove(K key);

	/**
	 * 获取所有的key值
	 *
	 * @return key 集合
	 */
	public Collection<K> keys();

	/**
	 * 获取所有的值
	 *
	 * @return value 集合
	 */
	public Collection<V> values();

	/**
	 * 当前cache中内容数量
	 *
	 * @return 当前cache中内容数量
	 */
	public int getSize();

	/**
	 * 是否包含某个key值的value
	 *
	 * @param key key值
	 * @return 包含返回 true，否则返回 false
	 */
	public boolean isIn(K key);

	/**
	 * 清空 cache
	 */
	public void clear();
}

/* vim: set ts=4 sw=4 tw=120: */
