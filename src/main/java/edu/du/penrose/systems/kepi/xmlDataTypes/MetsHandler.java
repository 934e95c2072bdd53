/*
 * Wraps a parsed METS document. On each call it reads either a map from file IDs to their type and
 * location, or the first MODS record.
 */
package edu.du.penrose.systems.kepi.xmlDataTypes;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;

/**
 * A METS document with its structure map and MODS record.
 */
public class MetsHandler {

	/**
	 * Elements are matched by these namespace URIs, not by prefix.
	 */
	public static final Namespace METS_NAMESPACE = Namespace.getNamespace("mets", "http://www.loc.gov/METS/");
	public static final Namespace MODS_NAMESPACE = Namespace.getNamespace("mods", "http://www.loc.gov/mods/v3");
	public static final Namespace XLINK_NAMESPACE = Namespace.getNamespace("xlink", "http://www.w3.org/1999/xlink");

	private final Document mets;

	public MetsHandler(Document mets) throws Exception {
		this.mets = mets;
	}

	public Document getMets() {
		return mets;
	}

	/**
	 * @return each mets:file ID with its MIME type and FLocat location, in document order
	 */
	public Map<String, MetsFileGrpElement> getStructureMap() {
		Map<String, MetsFileGrpElement> structureMap = new LinkedHashMap<String, MetsFileGrpElement>();
		Iterator<?> files = mets.getDescendants(new ElementFilter("file", METS_NAMESPACE));
		while (files.hasNext()) {
			Element file = (Element) files.next();
			Element fLocat = file.getChild("FLocat", METS_NAMESPACE);
			// A file without FLocat, or without the xlink href, gets an empty location.
			String location = fLocat == null ? "" : fLocat.getAttributeValue("href", XLINK_NAMESPACE, "");
			// A repeated ID overwrites the earlier value but keeps its first position, and a
			// missing ID is stored under a null key. A missing MIMETYPE gives an empty string.
			structureMap.put(file.getAttributeValue("ID"),
					new MetsFileGrpElement(file.getAttributeValue("MIMETYPE", ""), location));
		}
		return structureMap;
	}

	/**
	 * @return the first MODS record in the document
	 */
	public ModsHandler getModsHandler() throws Exception {
		// The search runs through the whole document, so a MODS record nested at any depth is
		// found.
		Iterator<?> mods = mets.getDescendants(new ElementFilter("mods", MODS_NAMESPACE));
		if (!mods.hasNext()) {
			throw new Exception("No MODS record in METS document");
		}
		return new ModsHandler((Element) mods.next());
	}
}
