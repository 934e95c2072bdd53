/*
 * Immutable holder of one file's MIME type and location, built by MetsHandler from a mets:file
 * element and its FLocat.
 */
package edu.du.penrose.systems.kepi.xmlDataTypes;

/**
 * One mets:file of a METS file group: its MIME type and location.
 */
public class MetsFileGrpElement {

	private final String mimeType;
	private final String location;

	public MetsFileGrpElement(String mimeType, String location) {
		this.mimeType = mimeType;
		this.location = location;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getLocation() {
		return location;
	}
}
