/*
 * A process-wide registry of each batch set's thread holder, latest status line and report URL,
 * kept in static concurrent maps keyed by batch set name. startBatchIngest builds an indexer
 * controller with default options, registers it and starts its thread. The query methods read the
 * maps, and the stop and remove methods act on the registered entry.
 */
package edu.du.penrose.systems.ingester.indexer.bus;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.ingester.web.gwt.batchIngest.server.StatusData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The batch set threads of this program, with their status and report location, by batch set
 * name.
 */
public class BatchIndexerThreadManager {

	/**
	 * Entries stay after a thread ends, until removeBatchset, so a finished set still reports its
	 * status.
	 */
	private static final Map<String, BatchIndexerThreadHolder> threads = new ConcurrentHashMap<String, BatchIndexerThreadHolder>();
	private static final Map<String, String> statusMsgs = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> reportURLs = new ConcurrentHashMap<String, String>();

	public static void setIngestReportURL(String batchSet, String reportURL) {
		reportURLs.put(batchSet, reportURL);
	}

	public static void setBatchSetStatus(String batchSet, String statusMsg) {
		statusMsgs.put(batchSet, statusMsg);
	}

	/**
	 * Start indexing the batch set on a thread of its own.
	 */
	public static void startBatchIngest(String institution, String batchSet) throws FatalException {
		BatchIndexerThreadHolder holder = new BatchIndexerThreadHolder();
		holder.setBatchIngestController(new BatchIndexerController(institution, batchSet, new BatchIngestOptions()));
		holder.setBatchThread(new Thread(holder.getBatchIngestController(), batchSet));
		// Registered before the thread starts, so status calls see the set at once. A second start
		// with the same name replaces the earlier entry.
		threads.put(batchSet, holder);
		setBatchSetStatus(batchSet, "Started");
		setIngestReportURL(batchSet, holder.getBatchIngestController().getBatchURLhandler().getIngestReportLocationURL());
		holder.getBatchThread().start();
	}

	public static StatusData getAllBatchSetStatus(String batchSet) {
		return new StatusData(statusMsgs.get(batchSet), reportURLs.get(batchSet), isBatchSetRunning(batchSet));
	}

	public static boolean isBatchSetRunning(String batchSet) {
		BatchIndexerThreadHolder holder = threads.get(batchSet);
		// False both for unknown names and for sets whose thread has ended.
		return holder != null && holder.getBatchThread().isAlive();
	}

	public static boolean isBatchSetThreadExists(String batchSet) {
		return threads.containsKey(batchSet);
	}

	/**
	 * Ask the batch to stop after the document it is on.
	 */
	public static void stopBatchIngest(String batchSet) {
		BatchIndexerThreadHolder holder = threads.get(batchSet);
		if (holder != null) {
			// Only sets the flag; the controller decides when to act on it.
			holder.getBatchIngestController().setHaltCommand(true);
		}
	}

	public static void removeBatchset(String batchSet) {
		threads.remove(batchSet);
		// All three maps are cleared together, so a later status call for the name gives null
		// message and URL.
		statusMsgs.remove(batchSet);
		reportURLs.remove(batchSet);
	}

	/**
	 * End the batch set's thread at once.
	 */
	@SuppressWarnings("deprecation")
	public static void forceHardStop(String batchSet) {
		BatchIndexerThreadHolder holder = threads.get(batchSet);
		if (holder != null) {
			// Thread.stop raises ThreadDeath wherever the thread is at that moment, so moves and
			// report lines may stop partway.
			holder.getBatchThread().stop();
		}
	}
}
