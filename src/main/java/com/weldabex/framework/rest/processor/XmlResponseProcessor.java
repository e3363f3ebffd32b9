/*
 * Processor named "xml" that sends the input's toString as a text/xml body with status 200.
 */
package com.weldabex.framework.rest.processor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class XmlResponseProcessor extends AbstractResponseProcessor {

	public XmlResponseProcessor() {
	}

	@Override
	public String getName() {
		return "xml";
	}

	@Override
	public Object process(Object input) {
		// No XML conversion happens, so the input's toString must already be XML text; null input
		// throws NullPointerException.
		HttpHeaders header = new HttpHeaders();
		header.set(HttpHeaders.CONTENT_TYPE, MediaType.TEXT_XML_VALUE);
		return new ResponseEntity(input.toString(), header, HttpStatus.OK);
	}
}
