/*
 * Resolves a batch set's folder from the BATCH_INGEST_FOLDER setting plus the institution and
 * batch set names. It creates the fixed subfolders and picks a report file name in logs/ once, at
 * construction.
 */
package edu.du.penrose.systems.fedoraApp.batchIngest.data;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.fedoraApp.FedoraAppConstants;
import edu.du.penrose.systems.fedoraApp.ProgramProperties;
import edu.du.penrose.systems.utils.FileUtil;

import java.io.File;

/**
 * The folders of one batch set, under the batch folder setting: institution/batchSet/ holding
 * work/ mets/new/ mets/updates/ completed/ failed/ logs/. Missing folders are made.
 */
public class BatchIngestURLhandler {

	private final File batchSetFolder;
	private final File ingestReportFile;

	public BatchIngestURLhandler(String institution, String batchSet) throws FatalException {
		String batchFolder = ProgramProperties.getInstance(FedoraAppConstants.getProgramPropertiesURL())
				.getProperty(FedoraAppConstants.BATCH_INGEST_FOLDER_PROPERTY);
		batchSetFolder = new File(new File(batchFolder, institution), batchSet);
		String[] folders = { "work", "mets/new", "mets/updates", "completed", "failed", "logs" };
		for (String folder : folders) {
			// mkdirs makes missing parents too, so mets/ is created along with its subfolders;
			// folders that already exist are left as they are.
			new File(batchSetFolder, folder).mkdirs();
		}
		// The name is fixed once here, so every report line written through this handler goes to
		// the same file.
		ingestReportFile = new File(getFolder("logs"),
				"batchIngestReport_" + FileUtil.getDateTimeMilliSecondEnsureUnique() + ".txt");
	}

	/**
	 * @param name one of work, mets/new, mets/updates, completed, failed, logs
	 */
	public File getFolder(String name) {
		// Builds a path only; a name outside the created list is not made on disk.
		return new File(batchSetFolder, name);
	}

	public File getIngestReportFile() {
		return ingestReportFile;
	}

	public String getIngestReportLocationURL() {
		// Made absolute first, so a relative batch folder still gives a full file URI.
		return ingestReportFile.getAbsoluteFile().toURI().toString();
	}
}
