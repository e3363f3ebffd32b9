/*
 * Tests drive Log4jConfigListener through its servlet lifecycle and then read the weldabex.log
 * file it writes into a temporary folder. Each test first activates an empty mock JNDI context and
 * binds the log folder and level entries there. It then calls contextInitialized, writes log
 * lines, and in a finally block calls contextDestroyed and clears the bindings so that no entry
 * carries over into the next test.
 */
package com.weldabex.test.web;

import static org.junit.Assert.assertTrue;

import com.weldabex.framework.web.listener.Log4jConfigListener;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockServletContext;

/**
 * Log4jConfigListener as web.xml registers it, with the JNDI entries that name the log folder and
 * level.
 */
public class Log4jListenerTest {

	/**
	 * Each test gets a fresh folder that JUnit removes afterwards; it serves both as the bound log
	 * folder and as the mock servlet context's resource base.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logsGoToTheFolderAndLevelFromJndi() throws Exception {
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind("java:comp/env/logfile/path", folder.getRoot().getPath());
		jndi.bind("java:comp/env/logger/level", "WARN");
		// The resource base is given as a file: location pointing at the same temporary folder.
		ServletContextEvent event = new ServletContextEvent(new MockServletContext("file:" + folder.getRoot()));
		Log4jConfigListener listener = new Log4jConfigListener();
		listener.contextInitialized(event);
		try {
			Logger.getLogger(getClass()).info("info line");
			Logger.getLogger(getClass()).warn("warn line");
		} finally {
			// Shutdown and the JNDI clear run even when logging throws, and the file is read only
			// after both.
			listener.contextDestroyed(event);
			jndi.clear();
		}
		String log = new String(Files.readAllBytes(new File(folder.getRoot(), "weldabex.log").toPath()), "UTF-8");
		// The file text is the failure message, so a failing run shows what was logged; with WARN
		// bound, the info line must be filtered out.
		assertTrue(log, log.contains("warn line") && !log.contains("info line"));
	}

	@Test
	public void missingJndiEntries() throws Exception {
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		ServletContextEvent event = new ServletContextEvent(new MockServletContext("file:" + folder.getRoot()));
		Log4jConfigListener listener = new Log4jConfigListener();
		try {
			// no log folder: log4j is left unset and the start goes on
			listener.contextInitialized(event);
			// no level: the default, info
			jndi.bind("java:comp/env/logfile/path", folder.getRoot().getPath());
			// The same listener is initialized a second time, now with the folder bound but still
			// no level.
			listener.contextInitialized(event);
			Logger.getLogger(getClass()).info("info line");
		} finally {
			listener.contextDestroyed(event);
			jndi.clear();
		}
		String log = new String(Files.readAllBytes(new File(folder.getRoot(), "weldabex.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("info line"));
	}
}
