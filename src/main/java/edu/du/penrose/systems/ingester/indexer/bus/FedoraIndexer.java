/*
 * Abstract indexer for content added to Fedora since a given date, reached through one lazily
 * created shared instance; since the field is private and set only here, that instance is always a
 * FedoraIndexerForMETS.
 */
package edu.du.penrose.systems.ingester.indexer.bus;

import edu.du.penrose.systems.fedora.client.Administrator;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.reports.BatchIngestReport;

import java.util.Date;

public abstract class FedoraIndexer {

	FedoraIndexer() {
	}

	// single shared indexer instance
	private static FedoraIndexer oneInstance = null;

	/**
	 * Get the active singleton instance
	 **/
	public static FedoraIndexer getInstance() {
		// The first call builds the instance, and later calls return that same object.
		if (oneInstance == null) {
			oneInstance = new FedoraIndexerForMETS();
		}
		return oneInstance;
	}

	public abstract void indexAdditionsSinceDate(Administrator admin,
			Date searchStartDateTime, BatchIngestOptions batchOptions,
			BatchIngestReport batchIngestReport) throws Exception;

}
