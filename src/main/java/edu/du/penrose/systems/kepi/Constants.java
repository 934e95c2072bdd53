/*
 * Supplies the fixed web application context name through a static getter.
 */
package edu.du.penrose.systems.kepi;

/**
 * Names shared across the web application.
 */
public class Constants {

	private static final String WEB_APPLICATION_NAME = "ingester";

	/**
	 * @return the web application's context name
	 */
	public static String getWebApplicatonName() {
		return WEB_APPLICATION_NAME;
	}
}
