/*
 * Holds the property keys looked up in the program properties file and builds that file's URL from
 * the web context's config path. A malformed location becomes a FatalException, so callers need to
 * handle only one checked type.
 */
package edu.du.penrose.systems.fedoraApp;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.util.WebContext;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Program property file location and property keys.
 */
public class FedoraAppConstants {

	public static final String PROGRAM_PROPERTIES_FILE_NAME = "fedoraApp.properties";

	public static final String BATCH_INGEST_XML_VALIDATE_PROPERTY = "BATCH_INGEST_XML_VALIDATE";
	public static final String BATCH_INGEST_XML_SCHEMA_CHECK_PROPERTY = "BATCH_INGEST_XML_SCHEMA_CHECK";
	public static final String BATCH_INGEST_FOLDER_PROPERTY = "BATCH_INGEST_FOLDER";
	public static final String DERBY_DB_FOLDER_PROPERTY = "DERBY_DB_FOLDER";
	public static final String ADR_BASE_URL_PROPERTY = "ADR_BASE_URL";

	/**
	 * @return the fedoraApp.properties file in the application's config folder.
	 */
	public static URL getProgramPropertiesURL() throws FatalException {
		try {
			// The config path and file name are joined with no separator between them, so the
			// config path must already end with one.
			return new URL("file:///" + WebContext.getApplicationConfigPath() + PROGRAM_PROPERTIES_FILE_NAME);
		} catch (MalformedURLException e) {
			throw new FatalException("Bad program properties location: " + e.getMessage());
		}
	}
}
