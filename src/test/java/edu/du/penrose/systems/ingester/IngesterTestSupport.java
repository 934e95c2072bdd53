/*
 * Shared fixtures for the ingester tests: builders for MODS and METS text, file and folder
 * helpers, and Solr access through SOLR or a raw select. Initialising the class also points
 * WebContext at the WebContent folder, before any of its members is used, so tests read the
 * program's config from there.
 */
package edu.du.penrose.systems.ingester;

import edu.du.penrose.systems.solr.SolrCommands;
import edu.du.penrose.systems.util.WebContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.input.SAXBuilder;

/**
 * METS files, folders and Solr look-ups for the tests; Solr runs on localhost:8983, the file
 * server serves target/http on 8090 and the Fedora stand-in target/fedora on 8091 (.ci/run).
 */
public class IngesterTestSupport {

	public static final SolrCommands SOLR = new SolrCommands("localhost", "8983");

	static {
		WebContext.setContextTestPath(new File("WebContent").getAbsolutePath() + "/");
	}

	/** MODS with a title, a type, a collection, a date and a local identifier, plus extra. */
	public static String mods(String type, String dateCreated, String extra) {
		return "<mods:titleInfo><mods:title>Title</mods:title></mods:titleInfo>\n"
				+ "<mods:typeOfResource>" + type + "</mods:typeOfResource>\n"
				+ "<mods:relatedItem type=\"host\"><mods:titleInfo><mods:title>Coll</mods:title></mods:titleInfo></mods:relatedItem>\n"
				+ "<mods:originInfo><mods:dateCreated>" + dateCreated + "</mods:dateCreated></mods:originInfo>\n"
				+ "<mods:identifier type=\"local\">L1</mods:identifier>\n" + extra;
	}

	/** A METS file; objID null leaves the OBJID attribute out. */
	public static String mets(String objID, String mods, String fileSec) {
		// The mets, mods and xlink prefixes are declared on the root, so the MODS text needs no
		// namespace declarations of its own. The fileSec comes after the dmdSec and is empty when
		// a test needs no files.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mets:mets"
				+ (objID == null ? "" : " OBJID=\"" + objID + "\"")
				+ " xmlns:mets=\"http://www.loc.gov/METS/\" xmlns:mods=\"http://www.loc.gov/mods/v3\""
				+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n"
				+ "<mets:dmdSec ID=\"d1\"><mets:mdWrap MDTYPE=\"MODS\"><mets:xmlData><mods:mods>\n" + mods
				+ "</mods:mods></mets:xmlData></mets:mdWrap></mets:dmdSec>\n" + fileSec + "</mets:mets>\n";
	}

	/** A fileSec with one image file at the location. */
	public static String imageFile(String location) {
		return "<mets:fileSec><mets:fileGrp><mets:file ID=\"img1\" MIMETYPE=\"image/jpeg\">"
				+ "<mets:FLocat LOCTYPE=\"URL\" xlink:href=\"" + location + "\"/></mets:file></mets:fileGrp></mets:fileSec>\n";
	}

	public static File write(File file, String text) throws Exception {
		// Parent folders are made first, so a test can write mets/new/x.xml into a batch set that
		// clean has just deleted.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Deletes the folder and all in it. */
	public static File clean(File folder) {
		File[] files = folder.listFiles();
		// listFiles gives null for a plain file or a missing folder, which ends the recursion; a
		// failed delete is not reported, so cleaning a missing folder is harmless.
		for (File file : files == null ? new File[0] : files) {
			clean(file);
		}
		folder.delete();
		return folder;
	}

	public static File batchSetFolder(String institution, String batchSet) {
		return clean(new File("target/batches/" + institution + "/" + batchSet));
	}

	/** The report of a batch set (the newest in its logs folder). */
	public static String report(File batchSetFolder) throws Exception {
		File[] reports = new File(batchSetFolder, "logs").listFiles();
		// The last file in name order is taken as the newest, so this relies on report names
		// sorting by time; a missing or empty logs folder throws.
		java.util.Arrays.sort(reports);
		return read(reports[reports.length - 1]);
	}

	/** Solr's stored document for the id, as XML, or an empty result. */
	public static String solrDocument(String id) throws Exception {
		GetMethod get = new GetMethod("http://localhost:8983/solr/kepi/select");
		// The raw XML reply is returned, so callers search it for numFound and stored field
		// values.
		get.setQueryString(new NameValuePair[] { new NameValuePair("q", "id:\"" + id + "\""), new NameValuePair("wt", "xml") });
		new HttpClient().executeMethod(get);
		return get.getResponseBodyAsString();
	}

	public static void clearSolr() throws Exception {
		// Deletes every document and commits, so later existence checks do not see records left by
		// earlier tests.
		SOLR.sendSolrCommand(new SAXBuilder().build(new java.io.StringReader("<delete><query>*:*</query></delete>")));
		SOLR.commitDocuments();
	}
}
