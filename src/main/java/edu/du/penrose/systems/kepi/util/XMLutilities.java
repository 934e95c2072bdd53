/*
 * Parses a stream into a JDOM document with SAXBuilder, turning on validation when either flag is
 * set and adding schema validation when schemaCheck is set.
 */
package edu.du.penrose.systems.kepi.util;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * XML parsing helpers.
 */
public class XMLutilities {

	/**
	 * @param validate check the document against its DTD
	 * @param schemaCheck check the document against its XML schema
	 */
	public static Document buildDocumentCheckValid(InputStream in, boolean validate, boolean schemaCheck)
			throws Exception {
		SAXBuilder builder = new SAXBuilder(validate || schemaCheck);
		if (schemaCheck) {
			builder.setFeature("http://apache.org/xml/features/validation/schema", true);
		}
		return builder.build(in);
	}
}
