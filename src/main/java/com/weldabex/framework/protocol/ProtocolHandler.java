package com.weldabex.framework.protocol;

/**
 * The registry routes a URI by the text before its first colon, so getURI must start with
 * getProtocol() and a colon.
 */
public interface ProtocolHandler <T>{
	/**
	 * 获取协议名称
	 * @return
	 */
	String getProtocol();
	
	/**
	 * 根据URI获取实体
	 * @param uri
	 * @return
	 */
	T getObject(String uri);
	
	/**
	 * 获取实体对应的URI
	 * @param o
	 * @return
	 */
	String getURI(T o);
	
    /**
     * 是否支持该类型
     * @param type
     * @return
     */
    boolean supports(Class<?> type);
}
