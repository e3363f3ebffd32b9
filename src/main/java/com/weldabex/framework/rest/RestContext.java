package com.weldabex.framework.rest;

import com.weldabex.framework.rest.processor.ResponseProcessor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * RestSessionFactory holds the current context per thread. RestUtils casts getParameterObject() to
 * RequestParameters, so contexts passed to it must hold that type or a ClassCastException is
 * thrown.
 */
public interface RestContext {
	/**
	 * 获取Resource
	 * @return
	 */
	String getResource();
	
	/**
	 * 获取Action
	 * @return
	 */
	String getAction();
	
	/**
	 * 获取模块名字
	 * @return
	 */
	String getModule();
	
	/**
	 * 获取请求参数对象
	 * @return
	 */
	Object getParameterObject();
	
	/**
	 * 设置请求的参数对象
	 * @param reqParams
	 */
	void setParameterObject(Object reqParams);
	
	/**
	 * 设置响应处理器
	 * @param processor
	 */
	void setResponseProcessor(ResponseProcessor processor);
	
	/**
	 * 获取响应处理器
	 * @return
	 */
	ResponseProcessor getResponseProcessor();
	
	/**
	 * 获取请求对象
	 * @return
	 */
	HttpServletRequest getHttpServletRequest();
	
	/**
	 * 获取响应对象
	 * @return
	 */
	HttpServletResponse getHttpServletResponse();
	
	/**
	 * 获取属性Map
	 * @return
	 */
	Map<String, Object> getAttributes();
	
	/**
	 * 获取属性对象
	 * @param name
	 * @return
	 */
	Object getAttribute(String name);
	
	/**
	 * 根据指定类型获取属性对象
	 * @param name
	 * @param clz
	 * @return
	 */
	<T> T getAttribute(String name, Class<T> clz);
	
	/**
	 * 设置属性对象
	 * @param name
	 * @param value
	 */
	void setAttribute(String name, Object value);
	
	/**
	 * 移除属性对象
	 * @param name
	 */
	void removeAttribute(String name);
}
