/*
 * A JUnit 3 test case whose setup, teardown and single test method are all empty, so running it
 * always passes without touching any index.
 */
package edu.du.penrose.systems.ingester.test;

import edu.du.penrose.systems.kepi.Constants;

import junit.framework.TestCase;

/**
 * Add new object to index
 *
 *  Just for testing 
 *
 */
public class FedoraIndexerAddTest extends TestCase {

	String XML_FILE;
	String XSL_FILE;
	String XML_OUT_FILE;
	Constants constants;
	
	@Override
	protected void setUp() throws Exception {
	}

	@Override
	protected void tearDown() throws Exception {
	
	}

	public void testRun(){
	}
}
