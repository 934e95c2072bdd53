/*
 * GWT RPC servlet whose methods pass straight to the static thread manager, so every request
 * shares the one process-wide registry.
 */
package edu.du.penrose.systems.ingester.web.gwt.batchIngest.server;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.ingester.indexer.bus.BatchIndexerThreadManager;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

/**
 * The batch thread service, over BatchIndexerThreadManager.
 */
public class BatchIngestThreadManagerServiceImpl extends RemoteServiceServlet implements BatchIngestThreadManagerService {

	/**
	 * An unknown name gives a null message and URL, with running false.
	 */
	public StatusData getAllBatchSetStatus(String batchSetName) {
		return BatchIndexerThreadManager.getAllBatchSetStatus(batchSetName);
	}

	public boolean isBatchSetRunning(String batchsetName) {
		return BatchIndexerThreadManager.isBatchSetRunning(batchsetName);
	}

	public boolean isBatchSetThreadExists(String batchSetName) {
		return BatchIndexerThreadManager.isBatchSetThreadExists(batchSetName);
	}

	/**
	 * Returns once the flag is set, not when the batch has stopped.
	 */
	public void stopBatchIngest(String batchsetName) {
		BatchIndexerThreadManager.stopBatchIngest(batchsetName);
	}

	public void removeBatchset(String batchSetName) {
		BatchIndexerThreadManager.removeBatchset(batchSetName);
	}

	public void forceHardStop(String batchSetName) {
		BatchIndexerThreadManager.forceHardStop(batchSetName);
	}

	public void startBatchIngest(String institution, String batchSetName) {
		try {
			BatchIndexerThreadManager.startBatchIngest(institution, batchSetName);
		} catch (FatalException e) {
			// The checked FatalException becomes unchecked, keeping only its message, because the
			// service method declares no exceptions.
			throw new RuntimeException(e.getMessage());
		}
	}
}
