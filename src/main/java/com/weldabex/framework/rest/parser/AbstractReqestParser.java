/*
 * Base for parameter parsers that are Spring beans: after injection, init adds each instance to
 * the shared ParameterParserRegistry under its getName key.
 */
package com.weldabex.framework.rest.parser;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * the basic class of parameter parser
 *
 */
public abstract class AbstractReqestParser implements ParameterParser {

	@Autowired
	private ParameterParserRegistry parameterParserRegistry;

	public AbstractReqestParser() {
	}
	
	@PostConstruct
	public void init(){
		// The registry keys by name, so a later parser with the same name replaces an earlier one.
		this.parameterParserRegistry.register(this);
	}
}
