package com.weldabex.framework.web;

import java.io.FileNotFoundException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.springframework.util.Assert;
import org.springframework.util.Log4jConfigurer;
import org.springframework.util.ResourceUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.SystemPropertyUtils;
import org.springframework.web.util.WebUtils;

public class Log4jWebConfigurer {
	/** Parameter specifying the location of the log4j config file */
	public static final String CONFIG_LOCATION_PARAM = "log4jConfigLocation";

	/** Parameter specifying the refresh interval for checking the log4j config file */
	public static final String REFRESH_INTERVAL_PARAM = "log4jRefreshInterval";

	/** Parameter specifying the JNDI name of the log file path */
	public static final String LOG4J_LOGFILE_PATH_JNDI_PARAM = "log4j.logfile.path.jndi";

	/** Parameter specifying the system property key for the log file path */
	public static final String WEB_APP_LOG_KEY_PARAM = "webAppLogKey";

	public static final String WEB_APP_ROOT_KEY_PARAM = "webAppRootKey";

	/** Default system property key for the log file path */
	public static final String DEFAULT_WEB_LOG_ROOT_KEY = "webapp.log";

	/** Default JNDI path */
	public static final String DEFAULT_LOG4J_LOGFILE_PATH_JNDI = "java:comp/env/logfile/path";

	public static final String LOGGER_LEVEL_JNDI = "java:comp/env/logger/level";
	public static final String DEFAULT_LOGGER_LEVEL = "info";
	public static final String LOGGER_LEVEL_KEY = "logger.level";
	/** Default path to the log4j config properties file */
	public static final String DEFAULT_CONFIG_LOCATION = "classpath:log4jconf.properties";

	/**
	 * Private constructor to prevent instantiation.
	 */
	private Log4jWebConfigurer() {
	}

	/**
	 * Initialize log4j, reading the configuration from the "log4jConfigLocation"
	 * context-param, defaulting to "classpath:log4jconf.properties".
	 * @param servletContext the current servlet context
	 */
	public static void initLogging(ServletContext servletContext) {
		String jndiName = obtainJndiName(servletContext);
		// Without the log file path entry, log4j is left alone and the servlet log says so.
		if (jndiName != null && obtainLogfilePath(servletContext) != null) {
			// Perform actual log4j initialization.
			// Set the system property for the web app root, if not yet already.
			setWebAppLogSystemProperty(servletContext);

			String location = obtainConfigLocation(servletContext);
			if (location != null) {
				try {
					// Resolve system property placeholders before resolving real path.
					if (!ResourceUtils.isUrl(location)) {
						location = SystemPropertyUtils.resolvePlaceholders(location);
						location = WebUtils.getRealPath(servletContext, location);
					}

					// Write log message to server log.
					servletContext.log("Initializing log4j from [" + location + "]");

					// Check whether refresh interval was specified.
					long refreshInterval = obtainRefreshInterval(servletContext);
					// Initialize with refresh interval, i.e. with log4j's watchdog thread,
					// checking the file in the background.
					if (refreshInterval > 0) {
						Log4jConfigurer.initLogging(location, refreshInterval);
					} else {
						Log4jConfigurer.initLogging(location);
					}
				}
				catch (FileNotFoundException ex) {
					throw new IllegalArgumentException("Invalid 'log4jConfigLocation' parameter: " + ex.getMessage());
				}
			}
		} else {
			servletContext.log("please config " + LOG4J_LOGFILE_PATH_JNDI_PARAM + " in contextParam");
		}
	}

	/**
	 * Shut down log4j, properly releasing all file locks and resetting the
	 * web app root system property.
	 * @param servletContext the current servlet context
	 */
	public static void shutdownLogging(ServletContext servletContext) {
		servletContext.log("Shutting down log4j");
		try {
			Log4jConfigurer.shutdownLogging();
		} finally {
			// Remove the web app root system property.
			removeWebAppLogSystemProperty(servletContext);
		}
	}

	/**
	 * Set system properties for the log file path, the web application root directory
	 * and the logger level.
	 * The log file path property can be used for variable substitution in logging configuration files
	 * via "${key}" placeholders, with the key specified by the "webAppLogKey" context-param in
	 * {web.xml}, defaulting to "webapp.log".
	 * <p>If you define Log4jConfigListener, this method will be called implicitly.
	 * @param servletContext the current servlet context
	 * @throws IllegalStateException if the system property is already set to a different value
	 */
	public static void setWebAppLogSystemProperty(ServletContext servletContext) throws IllegalStateException {
		Assert.notNull(servletContext, "ServletContext must not be null");
		String key = obtainWebAppLogKey(servletContext);
		String rootKey = obtainWebAppRootKey(servletContext);
		String oldValue = System.getProperty(key);
		String logfilePath = obtainLogfilePath(servletContext);
		String webRootPath = obtainWebRootPath(servletContext);
		if (oldValue != null && !StringUtils.pathEquals(oldValue, logfilePath)) {
			throw new IllegalStateException("Web app root system property already set to different value: '" +
					key + "' = [" + oldValue + "] instead of [" + logfilePath + "] - " +
					"Choose unique values for the 'webAppLogKey' context-param in your web.xml files!");
		}
		System.setProperty(key, logfilePath);

		System.setProperty(rootKey, webRootPath);
		System.setProperty(LOGGER_LEVEL_KEY, obtainLoggerLevel(servletContext));
		servletContext.log("Set web app log system property: '" + key + "' = [" + logfilePath + "]");
	}

	protected static String obtainLoggerLevel(ServletContext servletContext) {
		try {
			InitialContext ctx = new InitialContext();
			String logLevel = (String) ctx.lookup(LOGGER_LEVEL_JNDI);
			if (!StringUtils.hasText(logLevel)) {
				logLevel = DEFAULT_LOGGER_LEVEL;
			}
			return logLevel;
		} catch (NamingException e) {
			e.printStackTrace();
		}
		return DEFAULT_LOGGER_LEVEL;
	}

	protected static String obtainLogfilePath(ServletContext servletContext) {
		try {
			InitialContext ctx = new InitialContext();
			String jndiName = obtainJndiName(servletContext);
			return (String) ctx.lookup(jndiName);
		} catch (NamingException e) {
			e.printStackTrace();
			servletContext.log("not found jndi:" + LOG4J_LOGFILE_PATH_JNDI_PARAM, e);
		}
		return null;
	}

	protected static String obtainWebRootPath(ServletContext servletContext) {
		return servletContext.getRealPath("/");
	}

	/**
	 * Return the JNDI name to use by looking up the
	 * "log4j.logfile.path.jndi" context-param
	 * in {@code web.xml}.
	 * @param servletContext the current servlet context
	 * @return the JNDI name to use
	 */
	protected static String obtainJndiName(ServletContext servletContext) {
		String jndiNameParam = servletContext.getInitParameter(LOG4J_LOGFILE_PATH_JNDI_PARAM);
		return (jndiNameParam != null ? jndiNameParam : DEFAULT_LOG4J_LOGFILE_PATH_JNDI);
	}

	/**
	 * Return the log4j configuration location to use by looking up the
	 * "log4jConfigLocation" context-param
	 * in {@code web.xml}.
	 * @param servletContext the current servlet context
	 * @return the log4j configuration location to use
	 */
	protected static String obtainConfigLocation(ServletContext servletContext) {
		String location = servletContext.getInitParameter(CONFIG_LOCATION_PARAM);
		return (location != null ? location : DEFAULT_CONFIG_LOCATION);
	}

	/**
	 * Return the log4j refresh interval to use by looking up the
	 * "log4jRefreshInterval" context-param
	 * in {@code web.xml}.
	 * @param servletContext the current servlet context
	 * @return the log4j refresh interval to use
	 */
	protected static long obtainRefreshInterval(ServletContext servletContext) {
		String intervalString = servletContext.getInitParameter(REFRESH_INTERVAL_PARAM);
		if (intervalString != null) {
			try {
				return Long.parseLong(intervalString);
			} catch (NumberFormatException ex) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Return the log4j root key to use by looking up the
	 * "webAppLogKey" context-param in {@code web.xml},
	 * defaulting to {@link #DEFAULT_WEB_LOG_ROOT_KEY}.
	 * @param servletContext the current servlet context
	 * @return the log4j root key to use (never {@code null})
	 */
	protected static String obtainWebAppLogKey(ServletContext servletContext) {
		String webAppLogKey = servletContext.getInitParameter(WEB_APP_LOG_KEY_PARAM);
		return (webAppLogKey != null ? webAppLogKey : DEFAULT_WEB_LOG_ROOT_KEY);
	}

	protected static String obtainWebAppRootKey(ServletContext servletContext) {
		return WEB_APP_ROOT_KEY_PARAM;
	}

	/**
	 * Remove the system properties for the log file path and the web application root directory.
	 * @param servletContext the current servlet context
	 */
	public static void removeWebAppLogSystemProperty(ServletContext servletContext) {
		Assert.notNull(servletContext, "ServletContext must not be null");
		String key = obtainWebAppLogKey(servletContext);
		System.getProperties().remove(key);

		System.getProperties().remove(obtainWebAppRootKey(servletContext));
	}

}
