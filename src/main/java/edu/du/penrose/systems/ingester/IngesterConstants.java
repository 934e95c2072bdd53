/*
 * Shared names for the ingester: property keys for finding the Solr server, Saxon factory class
 * names, stylesheet and date-format file names, Solr date field names, a form action name and the
 * default batch description.
 */
package edu.du.penrose.systems.ingester;

public class IngesterConstants {
	// specifies where the property giving the server address is
	public static String SOLR_SERVER_PROPERTY = "SOLR_SERVER_LOCATION";
	public static String SOLR_SERVER_PORT_PROPERTY = "SOLR_SERVER_PORT";

	/**
	 * Setting this JAXP system property to one of the two factory names below picks which Saxon
	 * release performs transforms.
	 */
	public static final String TRANSFORM_FACTORY_KEY = "javax.xml.transform.TransformerFactory";
	public static final String SAXON_6_5_SYSTEM_FACTORY = "com.icl.saxon.TransformerFactoryImpl";
	public static final String SAXON_9_SYSTYEM_FACTORY = "net.sf.saxon.TransformerFactoryImpl";

	public static String METS_TO_SOLR_XSL = "modsToSolr.xsl";
	public static String SOLR_SCHEMA_START_DATE_FIELD_NAME = "beginDate";
	public static String SOLR_SCHEMA_END_DATE_FIELD_NAME = "endDate";
	public static String SOLR_SCHEMA_EXACT_DATE_FIELD_NAME = "dateCreatedDATE";

	public static String DATE_FORMAT_PROPERTIES_FILE_NAME = "dateFormats.properties";

	public static String SPLIT_CHECKBOX_CHANGE = "splitCBaction";

	/**
	 * When a batch keeps this description, the indexer skips recording its ingest date in Derby.
	 */
	public static final String DEFAULT_BATCH_DESCRIPTION = "No batch description";

}
