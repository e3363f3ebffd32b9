/*
 * Maps parser names to ParameterParser instances; parsers add themselves via register, and lookups
 * fall back to searching Spring beans.
 */
package com.weldabex.framework.rest.parser;

import com.weldabex.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * control the parameter parsing registries.
 * 
 *
 */
public class ParameterParserRegistry {
	
	@Autowired
	protected ApplicationContext applicationContext;
	
	private Map<String,ParameterParser> table = new HashMap<String,ParameterParser>();
	
	public ParameterParserRegistry(){
	}

	/**
	 * On a cache miss, scans parser beans of this context and its parent, caches the first whose
	 * name matches classify per StringUtils.compare, and returns it; null if none matches. Parent
	 * beans with the same bean name override the child's in the merged map.
	 */
	public ParameterParser getParameterParser(String classify){
		ParameterParser pp = this.table.get(classify);
		if(pp == null){
			Map<String,ParameterParser> parsers = this.applicationContext.getBeansOfType(ParameterParser.class);
			if(this.applicationContext.getParent()!=null){
				parsers.putAll(this.applicationContext.getParent().getBeansOfType(ParameterParser.class));
			}
			for(ParameterParser pp_temp : parsers.values()){
				if(StringUtils.compare(pp_temp.getName(), classify)){
					this.table.put(pp_temp.getName(), pp_temp);
					pp = pp_temp;
					break;
				}
			}
		}
		return pp;
	}
	
	public void register(ParameterParser rp){
		this.table.put(rp.getName(), rp);
	}
	
}
