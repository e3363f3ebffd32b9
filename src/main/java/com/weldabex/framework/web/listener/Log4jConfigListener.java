/*
 * Ties log4j to the web application lifecycle: logging starts when the servlet context starts and
 * shuts down when the context is destroyed.
 */
package com.weldabex.framework.web.listener;

import com.weldabex.framework.web.Log4jWebConfigurer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Log4jConfigListener implements ServletContextListener {

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		Log4jWebConfigurer.shutdownLogging(sce.getServletContext());
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		Log4jWebConfigurer.initLogging(sce.getServletContext());
	}

}
