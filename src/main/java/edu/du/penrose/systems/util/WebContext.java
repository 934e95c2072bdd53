/*
 * Keeps the deployment folder in one static field shared by the whole program, set when the
 * container starts or set directly by tests; config paths are built from it, so before either runs
 * they resolve relative to the working folder.
 */
package edu.du.penrose.systems.util;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Where the web application lives on disk; set at start-up from the servlet context, or by a
 * test harness.
 */
public class WebContext implements ServletContextListener {

	private static String contextPath = "";

	public static void setContextTestPath(String path) {
		contextPath = path;
	}

	public static String getApplicationConfigPath() {
		return contextPath + "WEB-INF/config/";
	}

	public void contextInitialized(ServletContextEvent event) {
		String realPath = event.getServletContext().getRealPath("/");
		setContextTestPath(realPath.endsWith("/") ? realPath : realPath + "/");
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
