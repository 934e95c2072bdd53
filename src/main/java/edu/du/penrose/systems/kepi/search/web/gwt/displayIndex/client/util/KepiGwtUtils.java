/*
 * Checks pid syntax and builds thumbnail URLs by joining the configured base URL, the pid and a
 * thumbnails path. The base is read from the properties file on every call.
 */
package edu.du.penrose.systems.kepi.search.web.gwt.displayIndex.client.util;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.fedoraApp.FedoraAppConstants;
import edu.du.penrose.systems.fedoraApp.ProgramProperties;

/**
 * ADR (digital repository) pids and thumbnail locations. The ADR base URL is the ADR_BASE_URL
 * setting in fedoraApp.properties.
 */
public class KepiGwtUtils {

	/**
	 * @return true for a pid of the form namespace:id, such as codu:123
	 */
	public static boolean checkValidAdrPid(String pid) {
		// The whole string must match: a namespace starting with a letter, one colon, then a
		// non-empty id. 'a:b:c' fails because the id cannot contain colons.
		return pid.matches("[A-Za-z][A-Za-z0-9.\\-]*:[A-Za-z0-9.\\-_~]+");
	}

	/**
	 * @return the thumbnail of the object's file: base/pid/thumbnails/fileName
	 */
	public static String getAdrThumbnailLocationString(String pid, String fileName) throws FatalException {
		return getAdrBaseURL() + pid + "/thumbnails/" + fileName;
	}

	/**
	 * @return the thumbnail made from the access copy: base/pid/thumbnails/ with _access before
	 *         the file name's extension
	 */
	public static String get_access_AdrThumbnailLocationString(String pid, String fileName) throws FatalException {
		int dot = fileName.lastIndexOf('.');
		// Only the last dot counts, so img.tar.gz becomes img.tar_access.gz; a name with no dot
		// just has _access appended.
		String accessName = dot < 0 ? fileName + "_access" : fileName.substring(0, dot) + "_access" + fileName.substring(dot);
		return getAdrBaseURL() + pid + "/thumbnails/" + accessName;
	}

	private static String getAdrBaseURL() throws FatalException {
		String base = ProgramProperties.getInstance(FedoraAppConstants.getProgramPropertiesURL())
				.getProperty(FedoraAppConstants.ADR_BASE_URL_PROPERTY);
		// The slash is added only when missing, so a base with or without one gives exactly one
		// slash.
		return base.endsWith("/") ? base : base + "/";
	}
}
