package edu.du.penrose.systems.ingester.test;

import junit.framework.TestCase;

import org.jdom.Document;

/**
 * Test for adding a timestamp marker document to the main Solr index.
 *
 */
public class SolrIngestAddTimestampDocument extends TestCase {
	Document solrDocument;
	
	@Override
	protected void setUp() throws Exception {
	}

	@Override
	protected void tearDown() throws Exception {
	}

	/**
	 * JUnit 3 finds this method by its "test" prefix and calls setUp and tearDown around it.
	 */
	public void testRun() {
	}
}
