/*
 * Supplies a ResultSet fetcher that resolves each row's URI through the injected ProtocolRegistry.
 * Only BeanRow rows carry a delegate object, so any other row yields null.
 */
package com.weldabex.framework.rest.support;

import com.weldabex.framework.protocol.ProtocolRegistry;
import com.weldabex.framework.rest.ResultSet;

import org.springframework.beans.factory.annotation.Autowired;

public class DefaultFetcherFactory {
	@Autowired
	private ProtocolRegistry protocolRegistry;
	public ResultSet.Fetcher<String> getUriFetcher(){
		return new ResultSet.Fetcher<String>(){
			@Override
			public String fetch(ResultSet.Row row, Object propName) {
				if(row instanceof ResultSet.BeanRow){
					Object delegate = ((ResultSet.BeanRow)row).getDelegate();
					return protocolRegistry.getURI(delegate);
				}
				return null;
			}
		}; 
	}
}
