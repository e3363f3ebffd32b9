/*
 * Base for response processors that are Spring beans; once injected, each instance adds itself to
 * ResponseProcessorRegistry under its getName.
 */
package com.weldabex.framework.rest.processor;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractResponseProcessor implements ResponseProcessor {

	@Autowired
	private ResponseProcessorRegistry processorRegistry;
	
	/**
	 * 初始化时注册
	 */
	@PostConstruct
	public void init(){
		this.processorRegistry.register(this);
	}
}
