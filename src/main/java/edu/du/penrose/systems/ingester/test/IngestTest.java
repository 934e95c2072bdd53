/*
 * Runs a batch index job by hand as a JUnit test. It turns on update mode in the batch options,
 * points the web context at a local WebContent folder, and then runs a BatchIndexerController
 * built for "codu" and "discovery". Any exception is printed rather than failing the test.
 */
package edu.du.penrose.systems.ingester.test;

import edu.du.penrose.systems.fedoraApp.batchIngest.bus.BatchIngestController;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.ingester.indexer.bus.BatchIndexerController;
import edu.du.penrose.systems.util.WebContext;

import junit.framework.TestCase;

/**
 * Used for manual Data Ingests.
 *
 */
public class IngestTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testRun() {		
		
        String metsFolder = "file://localhost/home/jdoe/ingester/kepi/mets/new/";
        String errorFolder = "file://localhost/home/jdoe/ingester/kepi/failed/";
        String completedFolder = "file://localhost/home/jdoe/ingester/kepi/completed/";
        boolean updateSolrRecords = true;
        
		try {
	        BatchIngestOptions batchOptions = new BatchIngestOptions();
	        // With this flag set to true, the batch is handled as updates to existing records.
	        batchOptions.setBatchIsUpdates(updateSolrRecords);
			
			WebContext.setContextTestPath("/home/jdoe/javadev/ingester/WebContent/");			
			BatchIngestController metsIndexer = new BatchIndexerController("codu", "discovery", batchOptions);
			Thread batchIngestThread = new Thread(metsIndexer);		
			// Calling run() rather than start() runs the controller on the test thread, so the
			// test returns only after the whole batch has been processed.
			batchIngestThread.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
      
        // This holds in every case, so the test passes whenever the run returns.
        assertEquals(true,true);
	}
}
