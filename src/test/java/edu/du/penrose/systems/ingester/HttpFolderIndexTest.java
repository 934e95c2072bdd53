/*
 * Indexes the METS files listed on an HTTP folder page served from target/http/metslist. Only .xml
 * files are taken, an OBJID on its own line and non-ASCII text both survive, and a URL with
 * another protocol is refused.
 */
package edu.du.penrose.systems.ingester;

import static edu.du.penrose.systems.ingester.IngesterTestSupport.*;

import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.ingester.indexer.bus.BatchIndexerController;

import java.io.File;
import java.net.URL;

import junit.framework.TestCase;

public class HttpFolderIndexTest extends TestCase {

	public void testIndexesEveryXmlFileListedOnThePage() throws Exception {
		clearSolr();
		File served = clean(new File("target/http/metslist"));
		// Moves the attribute after OBJID onto the next line, so an OBJID with no space after it
		// on the same line must still be read.
		write(new File(served, "h1.xml"), mets("h1", mods("text", "1901", ""), "").replace("OBJID=\"h1\" ", "OBJID=\"h1\"\n"));
		write(new File(served, "h2.xml"), mets("h2", mods("text", "1901", "").replace("Title", "Z\u00fcrich"), ""));
		write(new File(served, "h3.txt"), mets("h3", mods("text", "1901", ""), ""));
		BatchIndexerController controller = new BatchIndexerController("codu", "httpSet", new BatchIngestOptions());

		controller.indexAllMetsFiles(false, new URL("http://localhost:8090/metslist/"), null, null);

		assertTrue(SOLR.isIdExists("h1"));
		assertTrue(solrDocument("h2").contains("<str>Z\u00fcrich</str>"));
		assertFalse(SOLR.isIdExists("h3"));
		try {
			controller.indexAllMetsFiles(false, new URL("ftp://localhost/metslist/"), null, null);
			fail("ftp");
		} catch (Exception e) {
			assertEquals("Unsupported protocol", e.getMessage());
		}
	}
}
