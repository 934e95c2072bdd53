/*
 * Wraps one MODS element and reads its originInfo/dateCreated text, trimmed, looking both elements
 * up in MetsHandler.MODS_NAMESPACE; a record without originInfo gives null.
 */
package edu.du.penrose.systems.kepi.xmlDataTypes;

import org.jdom.Element;

/**
 * Reads fields of a MODS record.
 */
public class ModsHandler {

	private final Element mods;

	public ModsHandler(Element mods) {
		this.mods = mods;
	}

	/**
	 * @return the text of originInfo/dateCreated, or null when there is none
	 */
	public String getDateCreatedString() {
		Element originInfo = mods.getChild("originInfo", MetsHandler.MODS_NAMESPACE);
		return originInfo == null ? null : originInfo.getChildTextTrim("dateCreated", MetsHandler.MODS_NAMESPACE);
	}
}
