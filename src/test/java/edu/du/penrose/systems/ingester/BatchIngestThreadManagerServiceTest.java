/*
 * Takes a batch set through its whole life in the ingest service: start a worker thread, ask it to
 * stop, wait for it to end, read its status and report, then remove it. It also checks that a
 * batch set with no thread answers every call without failing.
 */
package edu.du.penrose.systems.ingester;

import static edu.du.penrose.systems.ingester.IngesterTestSupport.*;

import edu.du.penrose.systems.ingester.web.gwt.batchIngest.server.BatchIngestThreadManagerServiceImpl;
import edu.du.penrose.systems.ingester.web.gwt.batchIngest.server.StatusData;

import java.io.File;

import junit.framework.TestCase;

public class BatchIngestThreadManagerServiceTest extends TestCase {

	BatchIngestThreadManagerServiceImpl service = new BatchIngestThreadManagerServiceImpl();

	public void testStartWatchStopAndRemoveABatchSet() throws Exception {
		File batchSet = batchSetFolder("codu", "threadSet");
		for (int i = 0; i < 20; i++) {
			write(new File(batchSet, "mets/new/t" + i + ".xml"), mets("t" + i, mods("text", "1901", ""), ""));
		}
		service.startBatchIngest("codu", "threadSet");
		// Stop is asked for right after start, with twenty files laid out, so fewer than 20
		// completed files shows that the thread ended early.
		service.stopBatchIngest("threadSet");
		assertTrue(service.isBatchSetThreadExists("threadSet"));
		// Polls every 100 ms, at most 600 times (about a minute), until the thread no longer runs.
		for (int wait = 0; wait < 600 && service.isBatchSetRunning("threadSet"); wait++) {
			Thread.sleep(100);
		}

		StatusData status = service.getAllBatchSetStatus("threadSet");
		assertFalse(status.isRunning());
		assertTrue(status.getStatusMsg(), status.getStatusMsg().startsWith("Batch stopped"));
		assertTrue(new File(batchSet, "completed").list().length < 20);
		assertTrue(read(new File(new java.net.URI(status.getIngestReportURL()))).contains("Batch stopped"));

		service.removeBatchset("threadSet");
		assertFalse(service.isBatchSetThreadExists("threadSet"));
		assertNull(service.getAllBatchSetStatus("threadSet").getStatusMsg());
	}

	public void testBatchSetWithoutThread() {
		StatusData status = service.getAllBatchSetStatus("noSuchSet");
		assertFalse(status.isRunning());
		assertNull(status.getIngestReportURL());
		service.stopBatchIngest("noSuchSet");
		service.forceHardStop("noSuchSet");
		service.removeBatchset("noSuchSet");
		assertFalse(service.isBatchSetThreadExists("noSuchSet"));
	}
}
