/*
 * Caches response processors by name; processors register themselves at startup, and unknown names
 * trigger a search of context beans.
 */
package com.weldabex.framework.rest.processor;

import com.weldabex.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class ResponseProcessorRegistry {
	
	@Autowired
	protected ApplicationContext applicationContext;
	
	private Map<String,ResponseProcessor> table = new HashMap<String,ResponseProcessor>();
	
	public ResponseProcessorRegistry(){
	}

	/**
	 * On a cache miss, merges processor beans from this context and its parent, stores the first
	 * whose name matches classify and returns it, or null if none does.
	 */
	public ResponseProcessor getResponseProcessor(String classify){
		ResponseProcessor rp = this.table.get(classify);
		if(rp == null){
			Map<String,ResponseProcessor> processors = this.applicationContext.getBeansOfType(ResponseProcessor.class);
			if(this.applicationContext.getParent()!=null){
				processors.putAll(this.applicationContext.getParent().getBeansOfType(ResponseProcessor.class));
			}
			for(ResponseProcessor rp_temp : processors.values()){
				if(StringUtils.compare(rp_temp.getName(), classify)){
					this.table.put(rp_temp.getName(), rp_temp);
					rp = rp_temp;
					break;
				}
			}
		}
		return rp;
	}
	
	public void register(ResponseProcessor rp){
		this.table.put(rp.getName(), rp);
	}
}
