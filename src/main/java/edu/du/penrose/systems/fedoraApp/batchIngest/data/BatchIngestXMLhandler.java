/*
 * Takes a snapshot of a folder's .xml files, sorted by path, and hands them out one at a time as
 * parsed JDOM documents. It remembers the last file handed out so callers can name it or move it.
 */
package edu.du.penrose.systems.fedoraApp.batchIngest.data;

import edu.du.penrose.systems.kepi.util.XMLutilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.jdom.Document;

/**
 * Steps through the .xml files of one folder, in name order, as listed when the handler is made.
 */
public class BatchIngestXMLhandler {

	private final File[] files;
	private int nextIndex = 0;
	private File currentFile = null;

	/** Plain files whose name ends in .xml, in any case. */
	public static final java.io.FileFilter XML_FILES = new java.io.FileFilter() {
		public boolean accept(File file) {
			return file.isFile() && file.getName().toLowerCase().endsWith(".xml");
		}
	};

	public BatchIngestXMLhandler(File folder) {
		File[] found = folder.listFiles(XML_FILES);
		// listFiles returns null for a missing or unreadable folder; the empty array then makes
		// hasNext false from the start.
		files = found == null ? new File[0] : found;
		Arrays.sort(files);
	}

	public boolean hasNext() {
		return nextIndex < files.length;
	}

	public Document getNextXMLdocument(boolean validate, boolean schemaCheck) throws Exception {
		// Callers must check hasNext first. The file becomes current before parsing, so after a
		// parse failure it is still current and markAsFailed moves it.
		currentFile = files[nextIndex++];
		InputStream in = new FileInputStream(currentFile);
		try {
			return XMLutilities.buildDocumentCheckValid(in, validate, schemaCheck);
		} finally {
			in.close();
		}
	}

	public String getCurrentDocumentName() {
		// Empty until the first document is taken, so report lines never show null.
		return currentFile == null ? "" : currentFile.getName();
	}

	public File getCurrentFile() {
		return currentFile;
	}
}
