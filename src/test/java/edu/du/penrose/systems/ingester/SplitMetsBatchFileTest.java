/*
 * Checks how a version 2 batch file is split into one METS file per record. A records go to the
 * new folder and U records to updates, each file named by its OBJID, with its control lines kept
 * as comments. The batch description and creation date are copied into the options. Batches with a
 * bare description, a repeated id, or an id that leads out of the folder are refused.
 */
package edu.du.penrose.systems.ingester;

import static edu.du.penrose.systems.ingester.IngesterTestSupport.*;

import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.ThreadStatusMsg;
import edu.du.penrose.systems.ingester.util.IngesterBatchFileSplitter;
import edu.du.penrose.systems.kepi.util.DateParser;

import java.io.File;

import junit.framework.TestCase;

public class SplitMetsBatchFileTest extends TestCase {

	static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<batch version=\"2\">\n"
			+ "<batchDescription batchCreationDate=\"2009-09-14\">\n<literal>FACTS ingest</literal>\n</batchDescription>\n";

	/** A version 2 batch file of METS records, each after its ingestControl command. */
	static String batch(String header, String... commandsAndIds) {
		StringBuilder batch = new StringBuilder(header);
		// The arguments come as command, id pairs, and the bibId is numbered by the pair's index
		// (0, 2, 4), so the first record gets b0.
		for (int i = 0; i < commandsAndIds.length; i += 2) {
			batch.append("<ingestControl command=\"" + commandsAndIds[i] + "\" type=\"meta\"/>\n<bibId>b" + i + "</bibId>\n")
					.append(mets(commandsAndIds[i + 1], mods("text", "1901", "").replace("Title", "Z\u00fcrich"), "").replaceFirst("<\\?xml.*\\n", ""));
		}
		return batch.append("</batch>\n").toString();
	}

	/**
	 * These fields are set for each instance, so every test starts with target/split emptied.
	 */
	File folder = clean(new File("target/split"));
	File newFolder = new File(folder, "new");
	File updatesFolder = new File(folder, "updates");
	BatchIngestOptions options = new BatchIngestOptions();

	void split(String batchText) throws Exception {
		newFolder.mkdirs();
		updatesFolder.mkdirs();
		IngesterBatchFileSplitter.splitMetsBatchFile(options, new ThreadStatusMsg(),
				write(new File(folder, "batch.xml"), batchText), newFolder.getPath() + "/", updatesFolder.getPath() + "/", true);
	}

	public void testSplitsNewAndUpdateRecordsByOBJID() throws Exception {
		split(batch(HEADER, "A", "f1", "U", "f2"));
		String f1 = read(new File(newFolder, "f1.xml"));
		assertTrue(f1, f1.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!--<ingestControl command=\"A\" type=\"meta\"/>-->\n<!--<bibId>b0</bibId>-->\n<mets:mets OBJID=\"f1\""));
		assertTrue(f1, f1.trim().endsWith("</mets:mets>"));
		assertTrue(f1, f1.contains("<mods:title>Z\u00fcrich</mods:title>"));
		assertTrue(new File(updatesFolder, "f2.xml").isFile());
		assertEquals(1, newFolder.list().length);
		assertEquals("FACTS ingest", options.getBatchDescription());
		assertEquals("20090914", DateParser.getYYYYMMDDstring(options.getBatchIngestDate()));
	}

	public void testBadBatchesAreRefused() throws Exception {
		String[][] cases = {
				{ batch(HEADER.replace("<literal>FACTS ingest</literal>", "FACTS ingest"), "A", "f1"), "Invalid batchDescription" },
				{ batch(HEADER, "A", "f1", "A", "f1"), "discovery Id already exists" },
				{ batch(HEADER, "A", "../x"), "Invalid discovery Id" } };
		for (String[] badCase : cases) {
			clean(folder);
			try {
				split(badCase[0]);
				fail(badCase[1]);
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().contains(badCase[1]));
			}
		}
		// The ../x record must not have been written one level up from the new folder.
		assertFalse(new File(folder, "x.xml").exists());
	}
}
