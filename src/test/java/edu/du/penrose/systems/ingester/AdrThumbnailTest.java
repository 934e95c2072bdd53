/*
 * Checks how the batch indexer treats ADR thumbnails: a missing thumbnail only adds a warning to
 * the report, and the record is still indexed and counted as completed.
 * IngesterUtils.checkForValidADRthumbnail falls back to an _access file name and refuses
 * page.html.
 */
package edu.du.penrose.systems.ingester;

import static edu.du.penrose.systems.ingester.IngesterTestSupport.*;

import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.ingester.indexer.bus.BatchIndexerController;
import edu.du.penrose.systems.ingester.util.IngesterUtils;

import java.io.File;

import junit.framework.TestCase;

/** The ADR stand-in serves target/http/adr/ (ADR_BASE_URL in fedoraApp.properties). */
public class AdrThumbnailTest extends TestCase {

	/**
	 * Each new instance empties the codu:55 folder, and JUnit makes one instance per test method,
	 * so every test starts without thumbnails.
	 */
	File thumbnails = new File(clean(new File("target/http/adr/codu:55")), "thumbnails");

	public void testMissingThumbnailIsAWarningOnly() throws Exception {
		write(new File(thumbnails, "img1.jpg"), "jpeg");
		File batchSet = batchSetFolder("codu", "adrSet");
		String pid = "<mods:identifier type=\"pid\">codu:55</mods:identifier>";
		write(new File(batchSet, "mets/new/a1.xml"), mets("a1", mods("text", "1901", pid), imageFile("file:img1_access.jpg")));
		write(new File(batchSet, "mets/new/a2.xml"), mets("a2", mods("text", "1901", pid), imageFile("file:img2_master.jpg")));

		new BatchIndexerController("codu", "adrSet", new BatchIngestOptions()).run();

		String report = report(batchSet);
		assertFalse(report, report.contains("id:a1,"));
		assertTrue(report, report.contains("WARNING: ADR thumbnail not found for id:a2, pid:codu:55"));
		assertTrue(report, report.contains("Completed:2  Failed:0  Warnings:1"));
		assertTrue(solrDocument("a1").contains("<str>codu:55</str>"));
	}

	public void testAccessFallbackAndContentType() throws Exception {
		write(new File(thumbnails, "img3_access.jpg"), "jpeg");
		write(new File(thumbnails, "page.html"), "<html></html>");
		// Only img3_access.jpg is served, so true here shows the fallback from img3.jpg to its
		// _access name.
		assertTrue(IngesterUtils.checkForValidADRthumbnail("codu:55", "img3.jpg"));
		assertFalse(IngesterUtils.checkForValidADRthumbnail("codu:55", "page.html"));
	}
}
