/*
 * Holds the batch type enum and reads the OBJID attribute from the raw text of a METS start tag,
 * failing with a FatalException when the attribute is missing.
 */
package edu.du.penrose.systems.fedoraApp.util;

import edu.du.penrose.systems.exceptions.FatalException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * Shared pieces of the METS batch file splitters.
 */
public class MetsBatchFileSplitter {

	public enum BatchType {
		NEW
	}

	/**
	 * Requires whitespace before OBJID and accepts either quote; for example ' OBJID = "x1"'
	 * captures x1.
	 */
	private static final Pattern OBJID_ATTRIBUTE = Pattern.compile("\\sOBJID\\s*=\\s*[\"']([^\"']*)[\"']");

	/**
	 * @param metsStartTag the whole mets:mets start tag
	 * @return the value of its OBJID attribute
	 */
	public static String getDiscoveryID(String metsStartTag, Log logger) throws FatalException {
		Matcher matcher = OBJID_ATTRIBUTE.matcher(metsStartTag);
		// A value that is empty or only spaces counts as missing.
		if (!matcher.find() || matcher.group(1).trim().length() == 0) {
			String errorMsg = "No OBJID in METS start tag: " + metsStartTag;
			logger.error(errorMsg);
			throw new FatalException(errorMsg);
		}
		return matcher.group(1).trim();
	}
}
