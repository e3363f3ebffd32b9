/*
 * Base for protocol handlers that add themselves to the injected ProtocolRegistry once Spring has
 * injected dependencies and run the post-construct hook.
 */
package com.weldabex.framework.protocol;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 协议处理器基类，初始化时会自动注册到 {@link ProtocolRegistry}
 * 
 * @param <T>
 */
public abstract class AbstractProtocolHandler <T> implements ProtocolHandler<T>{
	Log logger = LogFactory.getLog(getClass());
	@Autowired(required=true)
	private ProtocolRegistry protocolRegistry;
	
	@PostConstruct
	public void init(){
		// Registration replaces any handler already stored under the same protocol name.
		protocolRegistry.register(this);
		
		logger.debug("Protocol hanlder for '" + getProtocol() + "' registered!");
	}
}
