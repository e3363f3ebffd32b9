/*
 * Records, for each GET request that has a Referer header, the requested URI plus query under that
 * referer, and stamps the referer with the time its URL set last grew. Both maps are static, so
 * all filter instances and all callers of the static accessors share one registry.
 */
package com.weldabex.framework.web.filter;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 记录每个来源页面所请求的URL及其最后修改时间
 */
public class RefererDependentFilter extends OncePerRequestFilter {
	private static ConcurrentMap<String, Long> lastModifedMap = new ConcurrentHashMap<>();
	private static ConcurrentMap<String, Set<String>> refererMap = new ConcurrentHashMap<>();

	public static Set<String> getURLsByReferer(String referer) {
		return refererMap.get(referer);
	}

	/**
	 * 最后修改时间
	 * 
	 * @param referer
	 * @return
	 */
	public static Long getLastModifed(String referer) {
		return lastModifedMap.get(referer);
	}

	public static void addURL2Referer(String referer, String url) {
		Set<String> list = refererMap.get(referer);
		if (list == null) {
			// Threads may race to create the set; putIfAbsent keeps whichever was stored first,
			// and a losing thread adopts that set so its URL is not lost.
			Set<String> created = Collections.synchronizedSet(new LinkedHashSet<String>());
			list = refererMap.putIfAbsent(referer, created);
			if (list == null) {
				list = created;
			}
		}
		// The timestamp changes only when the URL is new, so a repeated request leaves the
		// last-modified time as it was.
		if (list.add(url)) {
			// 最后修改时间是页面多了新的链接的时间
			lastModifedMap.put(referer, System.currentTimeMillis());
		}
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {

		if (request.getMethod().equalsIgnoreCase("GET")) {
			String referer = request.getHeader("referer");
			if (referer != null) {
				referer = referer.split("#")[0];
				String url = request.getRequestURI();
				String query = request.getQueryString();
				if (!StringUtils.isEmpty(query)) {
					url += "?" + query;
				}
				addURL2Referer(referer, url);
			}
		}

		filterChain.doFilter(request, response);
	}

}
