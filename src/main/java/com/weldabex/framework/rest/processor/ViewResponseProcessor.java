package com.weldabex.framework.rest.processor;

import org.springframework.stereotype.Component;

/**
 * Hands a ModelAndView on to Spring MVC unchanged.
 */
@Component
public class ViewResponseProcessor extends AbstractResponseProcessor {

	public ViewResponseProcessor() {
	}

	@Override
	public String getName() {
		return "view";
	}

	@Override
	public Object process(Object input) {
		return input;
	}
}
