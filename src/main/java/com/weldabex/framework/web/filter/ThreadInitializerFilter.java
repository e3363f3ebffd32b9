/*
 * Gives each request thread a fresh thread cache factory for the length of the request and
 * destroys it afterwards. Requests whose URI starts with a configured prefix are skipped. The
 * prefixes come from a comma-separated init parameter that is read once at filter initialization
 * and checked by shouldNotFilter before doFilterInternal runs.
 */
package com.weldabex.framework.web.filter;

import com.weldabex.framework.cache.MapCacheFactoryImpl;
import com.weldabex.framework.cache.ThreadCacheFactory;
import com.weldabex.framework.util.ThreadLocalFactory;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 初始化线程
 * <p>
 * 为当前线程设置数据对象
 *
 */
public class ThreadInitializerFilter extends OncePerRequestFilter {

	private String[] shouldNotFilterUrls = null;

	@Override
	protected void initFilterBean() throws ServletException {
		String paramShouldNotFilterUrls = getFilterConfig().getInitParameter("shouldNotFilterUrls");
		if (paramShouldNotFilterUrls == null) {
			shouldNotFilterUrls = new String[0];
		} else {
			// Entries are not trimmed, so '/a,/b' gives the prefixes '/a' and '/b', while '/a, /b'
			// gives '/a' and ' /b'.
			shouldNotFilterUrls = paramShouldNotFilterUrls.split(",");
		}
	}

	@Override
	protected boolean shouldNotFilter(HttpServletRequest request) throws ServletException {
		String requestUri = request.getRequestURI();
		for (String shouldNotFilterUrl : shouldNotFilterUrls) {
			if (requestUri.startsWith(shouldNotFilterUrl)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		try {
			logger.debug(" -------------- init thread ---------  for: " + request.getRequestURI());
			// Thread-local state is cleared first because a reused thread may still hold values
			// from an earlier request.
			ThreadLocalFactory.cleanAllThreadLocals();
			ThreadCacheFactory.initCacheFactory(new MapCacheFactoryImpl());
			filterChain.doFilter(request, response);
		} finally {
			// This runs even when the chain throws, so the factory never outlives the request.
			ThreadCacheFactory.destroyCacheFactory();
		}
	}
}
