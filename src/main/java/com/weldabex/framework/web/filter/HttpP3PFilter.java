/*
 * Adds the P3P header with a fixed compact policy to each response, once per request, and then
 * passes control down the filter chain unchanged.
 */
package com.weldabex.framework.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.ClassUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * set response header P3P "CP=CAO PSA OUR"
 */
public class HttpP3PFilter extends OncePerRequestFilter {

	/**
	 * Checked once at class load by reflection; if the response type lacks setHeader(String,
	 * String), the header is skipped instead of failing the request.
	 */
	private static final boolean responseSetHeaderAvailable = ClassUtils.hasMethod(HttpServletResponse.class,
			"setHeader", String.class, String.class);

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		if (responseSetHeaderAvailable) {
			response.setHeader("P3P", "CP=CAO PSA OUR");
		}

		filterChain.doFilter(request, response);
	}

}
