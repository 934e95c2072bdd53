/*
 * Runs one batch set in two phases. First, every .xml batch file in work/ is passed, in name
 * order, to the subclass's splitter, which writes METS files into mets/new/ and mets/updates/.
 * Then the XML handlers are rebuilt over those folders and the subclass's runBatch processes them.
 * A subclass picks the current handler with setBatchIngestXMLhandler before calling
 * markAsCompleted or markAsFailed, which count that file and move it. The report gets a line for
 * each step and a closing summary, and updateStatusMsg passes status to the subclass.
 */
package edu.du.penrose.systems.fedoraApp.batchIngest.bus;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestURLhandler;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestXMLhandler;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.ThreadStatusMsg;
import edu.du.penrose.systems.fedoraApp.reports.BatchIngestReport;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs one batch set: splits the batch files in work/, then lets the subclass process the
 * METS files in mets/new/ and mets/updates/, moving each to completed/ or failed/ and
 * writing the batch report.
 */
public abstract class BatchIngestController implements Runnable {

	/**
	 * Named after the concrete subclass, because getClass is used.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	private final String batchSet;
	private final BatchIngestOptions batchOptions;
	private final BatchIngestURLhandler batchURLhandler;
	private final BatchIngestReport report;

	/**
	 * Handlers over mets/new and mets/updates. They are replaced after splitting, so each sees
	 * only the files present when it was built.
	 */
	protected BatchIngestXMLhandler batchIngestXMLhandler_new;
	protected BatchIngestXMLhandler batchIngestXMLhandler_updates;
	/**
	 * The handler whose current file markAsCompleted and markAsFailed move; null until a subclass
	 * sets it.
	 */
	private BatchIngestXMLhandler batchIngestXMLhandler;

	private int currentCompleted = 0;
	private int currentFailed = 0;
	/**
	 * Volatile because setHaltCommand is called from another thread. run reads it only for the
	 * closing line, so stopping any earlier is up to runBatch.
	 */
	private volatile boolean haltCommand = false;

	public BatchIngestController(String institution, String batchSet, BatchIngestOptions batchOptions)
			throws FatalException {
		this.batchSet = batchSet;
		this.batchOptions = batchOptions;
		batchURLhandler = new BatchIngestURLhandler(institution, batchSet);
		report = new BatchIngestReport(batchURLhandler.getIngestReportFile());
		// Handlers built here see only METS files that exist before any split.
		buildXMLhandlers();
	}

	private void buildXMLhandlers() {
		batchIngestXMLhandler_new = new BatchIngestXMLhandler(batchURLhandler.getFolder("mets/new"));
		batchIngestXMLhandler_updates = new BatchIngestXMLhandler(batchURLhandler.getFolder("mets/updates"));
	}

	public void run() {
		report.outputSeperateLineToReport("Batch set " + batchSet + " started " + new java.util.Date());
		try {
			File[] batchFiles = batchURLhandler.getFolder("work").listFiles(BatchIngestXMLhandler.XML_FILES);
			// File compares by path, so the sort gives name order: b1.xml is split before b2.xml.
			Arrays.sort(batchFiles);
			ThreadStatusMsg threadStatus = new ThreadStatusMsg();
			for (File batchFile : batchFiles) {
				String destination = "completed";
				// Split errors are caught per file, so one bad batch file goes to failed/ and the
				// rest are still split.
				try {
					callFileSplitter(batchOptions, threadStatus, batchFile,
							batchURLhandler.getFolder("mets/new").getPath() + File.separator,
							batchURLhandler.getFolder("mets/updates").getPath() + File.separator);
					report.outputSeperateLineToReport("Split batch file: " + batchFile.getName());
				} catch (Exception e) {
					destination = "failed";
					report.outputSeperateLineToReport("Failed to split batch file: " + batchFile.getName() + "  " + e.getMessage());
				}
				// Status is passed on after each file, whether or not it split.
				updateStatusMsg(threadStatus.getStatus());
				// Moving the batch file out of work/ keeps it from being split again on a later
				// run.
				batchFile.renameTo(new File(batchURLhandler.getFolder(destination), batchFile.getName()));
			}
			// Rebuilt so the handlers list the METS files the splits just wrote.
			buildXMLhandlers();
			runBatch();
		} catch (Exception e) {
			logger.error("Batch set " + batchSet + " ended: " + e.getMessage());
			report.outputSeperateLineToReport("Batch ended on error: " + e.getMessage());
		}
		// For example, a halt after 3 good files and 1 bad file with no warnings gives "Batch
		// stopped. Completed:3  Failed:1  Warnings:0".
		String end = (haltCommand ? "Batch stopped" : "Batch complete") + ". Completed:" + currentCompleted
				+ "  Failed:" + currentFailed + "  Warnings:" + report.getWarningCount();
		report.outputSeperateLineToReport(end);
		updateStatusMsg(end);
	}

	/**
	 * Process the METS files of the batch set.
	 */
	public abstract void runBatch() throws FatalException;

	protected abstract void callFileSplitter(BatchIngestOptions ingestOptions, ThreadStatusMsg threadStatus,
			File fileToSplit, String MetsNewDirectory, String MetsUpdatesDirectory) throws Exception;

	protected abstract void updateStatusMsg(String statusMsg);

	protected void markAsCompleted() {
		currentCompleted++;
		// The count goes up before the move; the report line names the file that was moved.
		moveCurrentFile("completed", "Completed: " + batchIngestXMLhandler.getCurrentDocumentName());
	}

	protected void markAsFailed(String reason) {
		currentFailed++;
		moveCurrentFile("failed", "Failed: " + batchIngestXMLhandler.getCurrentDocumentName() + "  " + reason);
	}

	private void moveCurrentFile(String folderName, String reportLine) {
		File current = batchIngestXMLhandler.getCurrentFile();
		// The file keeps its name in the target folder, so the folder it lands in records its
		// outcome.
		current.renameTo(new File(batchURLhandler.getFolder(folderName), current.getName()));
		report.outputSeperateLineToReport(reportLine);
	}

	public int getCurrentCompleted() {
		return currentCompleted;
	}

	public boolean getHaltCommand() {
		return haltCommand;
	}

	public void setHaltCommand(boolean haltCommand) {
		this.haltCommand = haltCommand;
	}

	public String getBatchSet() {
		return batchSet;
	}

	public BatchIngestOptions getBatchOptions() {
		return batchOptions;
	}

	public BatchIngestURLhandler getBatchURLhandler() {
		return batchURLhandler;
	}

	public BatchIngestReport getReport() {
		return report;
	}

	public BatchIngestXMLhandler getBatchIngestXMLhandler() {
		return batchIngestXMLhandler;
	}

	public void setBatchIngestXMLhandler(BatchIngestXMLhandler batchIngestXMLhandler) {
		this.batchIngestXMLhandler = batchIngestXMLhandler;
	}
}
