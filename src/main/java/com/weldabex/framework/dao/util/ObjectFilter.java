/*
 * Filter contract: accept tests one object, doFilter filters a list.
 */
package com.weldabex.framework.dao.util;

import java.util.List;

/**
 * 对象过滤接口
 *
 *
 * @param <T>
 */
public interface ObjectFilter<T> {
	List<T> doFilter(List<T> pojos);
	boolean accept(T obj);
}
