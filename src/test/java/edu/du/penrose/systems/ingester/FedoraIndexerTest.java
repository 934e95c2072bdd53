/*
 * Indexes from the test Fedora server only the objects created in the last hour. That server takes
 * a file's modification time as the creation date, so fed3, whose file time is set far in the
 * past, must stay out of Solr while fed1 and fed2 go in.
 */
package edu.du.penrose.systems.ingester;

import static edu.du.penrose.systems.ingester.IngesterTestSupport.*;

import edu.du.penrose.systems.fedora.client.Administrator;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.reports.BatchIngestReport;
import edu.du.penrose.systems.ingester.indexer.bus.FedoraIndexer;

import java.io.File;
import java.util.Date;

import junit.framework.TestCase;

/** The Fedora stand-in serves the METS files of target/fedora on port 8091. */
public class FedoraIndexerTest extends TestCase {

	public void testIndexesObjectsCreatedSinceTheDate() throws Exception {
		clearSolr();
		File repository = clean(new File("target/fedora"));
		write(new File(repository, "codu:1.xml"), mets("fed1", mods("text", "1901", ""), ""));
		write(new File(repository, "codu:2.xml"), mets("fed2", mods("text", "1901", ""), ""));
		write(new File(repository, "codu:3.xml"), mets("fed3", mods("text", "1901", ""), "")).setLastModified(946684800000L);
		File report = new File("target/fedoraReport.txt");
		// The old report is deleted first, so the file read below holds only this run's report.
		report.delete();

		FedoraIndexer.getInstance().indexAdditionsSinceDate(new Administrator("localhost", 8091),
				new Date(System.currentTimeMillis() - 3600000L), new BatchIngestOptions(), new BatchIngestReport(report));

		assertTrue(SOLR.isIdExists("fed1"));
		assertTrue(SOLR.isIdExists("fed2"));
		assertFalse(SOLR.isIdExists("fed3"));
		assertTrue(read(report), read(report).contains(": 2  Indexed:2"));
	}
}
