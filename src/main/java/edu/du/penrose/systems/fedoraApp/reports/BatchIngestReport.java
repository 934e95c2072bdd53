/*
 * Appends lines to one UTF-8 text file, opening and closing the file for each line, and counts
 * warnings. The methods are synchronized so threads sharing a report do not interleave lines.
 */
package edu.du.penrose.systems.fedoraApp.reports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A text report of one batch; each line is written to its file at once, so the report can be
 * read while the batch runs.
 */
public class BatchIngestReport {

	private final File reportFile;
	private int warningCount = 0;

	public BatchIngestReport(File reportFile) {
		this.reportFile = reportFile;
	}

	public synchronized void outputSeperateLineToReport(String line) {
		try {
			// Append mode keeps earlier lines, and the file is created on the first write.
			Writer out = new OutputStreamWriter(new FileOutputStream(reportFile, true), "UTF-8");
			try {
				out.write(line + System.getProperty("line.separator"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write failures come out as unchecked exceptions, so callers do not declare them.
			throw new RuntimeException("Unable to write report " + reportFile + ": " + e.getMessage());
		}
	}

	public synchronized void incrementWarningCount(String warningMessage) {
		warningCount++;
		outputSeperateLineToReport(warningMessage);
	}

	public synchronized int getWarningCount() {
		return warningCount;
	}
}
