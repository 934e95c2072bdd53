/*
 * End-to-end tests of the batch indexer against the running Solr core. Each test lays out METS
 * files or a batch file in a freshly emptied batch-set folder and runs the controller once. It
 * then checks Solr, the completed and failed folders, the newest report and, in one test, the
 * Derby ingest table. setUp empties Solr, so existence checks see only the current test's records.
 */
package edu.du.penrose.systems.ingester;

import static edu.du.penrose.systems.ingester.IngesterTestSupport.*;

import edu.du.penrose.systems.fedoraApp.FedoraAppConstants;
import edu.du.penrose.systems.fedoraApp.ProgramProperties;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.ingester.derby.DerbyDb;
import edu.du.penrose.systems.ingester.indexer.bus.BatchIndexerController;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import junit.framework.TestCase;

public class BatchIndexerControllerTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		clearSolr();
	}

	public void testIndexesASplitBatchAndReportsIt() throws Exception {
		File batchSet = batchSetFolder("codu", "batchJob");
		// The description is unique to each run, so the Derby query below finds this batch's row
		// and not one left by an earlier run against the same database.
		String description = "Batch " + System.nanoTime();
		// Two A commands and one U command give two new records and one update, which the report
		// must count as Total New:2 and Total Updated:1.
		write(new File(batchSet, "work/batch.xml"), SplitMetsBatchFileTest.batch(SplitMetsBatchFileTest.HEADER.replace("FACTS ingest", description),
				"A", "f1", "A", "f2", "U", "f3"));

		new BatchIndexerController("codu", "batchJob", new BatchIngestOptions()).run();

		for (String id : new String[] { "f1", "f2", "f3" }) {
			assertTrue(id, SOLR.isIdExists(id));
			assertTrue(id, new File(batchSet, "completed/" + id + ".xml").isFile());
		}
		String f1 = solrDocument("f1");
		// Both timestamp fields follow the header's batchCreationDate, 2009-09-14, not the
		// records' dateCreated of 1901.
		assertTrue(f1, f1.contains("<date name=\"timestamp\">2009-09-14T00:00:00Z</date>"));
		assertTrue(f1, f1.contains("<str name=\"timestampYYYYMMDD\">20090914</str>"));
		assertTrue(new File(batchSet, "completed/batch.xml").isFile());
		assertTrue(report(batchSet), report(batchSet).contains("Total New:2  Total Updated:1"));

		Connection derby = DriverManager.getConnection("jdbc:derby:" + ProgramProperties.getInstance(
				FedoraAppConstants.getProgramPropertiesURL()).getProperty(FedoraAppConstants.DERBY_DB_FOLDER_PROPERTY));
		PreparedStatement query = derby.prepareStatement("SELECT INGEST_DATE FROM " + DerbyDb.INGEST_INFO_TABLE + " WHERE DESCRIPTION = ?");
		query.setString(1, description);
		ResultSet row = query.executeQuery();
		assertTrue(row.next());
		// The ingest date stored for the batch is its creation date at midnight, not the time of
		// the run.
		assertEquals(java.sql.Timestamp.valueOf("2009-09-14 00:00:00"), row.getTimestamp(1));
		derby.close();
	}

	public void testFailedFactChecksAndDateFields() throws Exception {
		File batchSet = batchSetFolder("codu", "batchChecks");
		String[][] metsFiles = {
				{ "range", mets("range", mods("text", "ca. 1890-1910", ""), "") },
				{ "exact", mets("exact", mods("text", "1901-02-03", ""), "") },
				{ "nodate", mets("nodate", mods("text", "undated", ""), "") },
				{ "notitle", mets("notitle", mods("text", "1901", "").replace("<mods:title>Title</mods:title>", ""), "") },
				{ "twocoll", mets("twocoll", mods("text", "1901", "<mods:relatedItem type=\"host\"><mods:titleInfo><mods:title>C2</mods:title></mods:titleInfo></mods:relatedItem>"), "") },
				{ "unit", mets("unit", mods("fileunit", "1901", ""), "") },
				{ "noobjid", mets(null, mods("text", "1901", ""), "") },
				{ "badpid", mets("badpid", mods("text", "1901", "<mods:identifier type=\"pid\">no pid</mods:identifier>"), "") } };
		for (String[] metsFile : metsFiles) {
			write(new File(batchSet, "mets/new/" + metsFile[0] + ".xml"), metsFile[1]);
		}

		new BatchIndexerController("codu", "batchChecks", new BatchIngestOptions()).run();

		String report = report(batchSet);
		// Each failing file paired with text its report must hold; range, exact and nodate are not
		// listed because they must be indexed.
		String[][] failures = { { "notitle", "count:0 for field:title" }, { "twocoll", "count:2 for field:collection" },
				{ "unit", "Invalid unique solr id" }, { "noobjid", "No Discovery ID" }, { "badpid", "Invalid Adr PID:no pid" } };
		for (String[] failure : failures) {
			assertTrue(failure[0], new File(batchSet, "failed/" + failure[0] + ".xml").isFile());
			assertTrue(report, report.contains("Failed: " + failure[0] + ".xml") && report.contains(failure[1]));
			assertFalse(failure[0], SOLR.isIdExists(failure[0]));
		}
		String range = solrDocument("range");
		// A range of years gives beginDate on 1 January of the first year and endDate on 31
		// December of the last, and no exact dateCreatedDATE field.
		assertTrue(range, range.contains("<date name=\"beginDate\">1890-01-01T00:00:00Z</date>")
				&& range.contains("<date name=\"endDate\">1910-12-31T00:00:00Z</date>"));
		assertFalse(range, range.contains("dateCreatedDATE"));
		assertTrue(solrDocument("exact").contains("<date name=\"dateCreatedDATE\">1901-02-03T00:00:00Z</date>"));
		String noDate = solrDocument("nodate");
		// A date that cannot be read does not fail the record: it is indexed (numFound 1), only
		// without any date field.
		assertTrue(noDate, noDate.contains("numFound=\"1\"") && !noDate.contains("beginDate") && !noDate.contains("dateCreatedDATE"));
	}

	/**
	 * Runs the controller twice. The first run indexes f1. The second run, with strict updates,
	 * finds f1 offered again as new and f9 offered only as an update.
	 */
	public void testStrictUpdatesRefuseExistingInsertsAndMissingUpdates() throws Exception {
		File batchSet = batchSetFolder("codu", "batchStrict");
		write(new File(batchSet, "mets/new/f1.xml"), mets("f1", mods("text", "1901", ""), ""));
		new BatchIndexerController("codu", "batchStrict", new BatchIngestOptions()).run();
		// f1.xml is written again, so the second run offers f1 as a new record although Solr
		// already holds it.
		write(new File(batchSet, "mets/new/f1.xml"), mets("f1", mods("text", "1901", ""), ""));
		write(new File(batchSet, "mets/updates/f9.xml"), mets("f9", mods("text", "1901", ""), ""));
		BatchIngestOptions strict = new BatchIngestOptions();
		strict.setStrictUpdates(true);

		new BatchIndexerController("codu", "batchStrict", strict).run();

		String report = report(batchSet);
		assertTrue(report, report.contains("Record insert attempted, but solr record already exists for id:f1"));
		assertTrue(report, report.contains("Record update requested, but solr record does not exists for id:f9"));
		// A refused update must not create the record.
		assertFalse(SOLR.isIdExists("f9"));
	}
}
