package com.weldabex.framework.rest;

/**
 * clone is redeclared here because Object.clone is protected. Implementing Cloneable alone does
 * not make it callable through this interface.
 */
public interface RequestParameters extends Cloneable{
	/**
	 * 获取参数，如果有多个值，则只取第一个
	 * @param name
	 * @return
	 */
	Object getParameter(String name);

	/**
	 * 获取参数，如果参数有多个值，则只取第一个
	 * @param name
	 * @param clz
	 * @return
	 */
	<T> T getParameter(String name, Class<T> clz);
	
	/**
	 * 根据名字获取参数列表
	 * @param name
	 * @return
	 */
	Object[] getParameterValues(String name);
	
	/**
	 * 获取参数名字列表
	 * @return
	 */
	String[] getParameterNames();
	
	/**
	 * 获取代理对象
	 * @return
	 */
	Object getDelegateObject();
	
	/**
	 * 设置参数
	 * @param name
	 * @param value
	 */
	void setParameter(String name, Object value);
	
	/**
	 * 克隆
	 * @return
	 */
	Object clone();
}
