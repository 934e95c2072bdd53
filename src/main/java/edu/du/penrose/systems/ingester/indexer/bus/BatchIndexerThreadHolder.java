/*
 * Adds nothing to the batch thread holder; only same-package code may construct it.
 */
package edu.du.penrose.systems.ingester.indexer.bus;

import edu.du.penrose.systems.fedoraApp.batchIngest.bus.BatchThreadHolder;

public class BatchIndexerThreadHolder extends BatchThreadHolder {

	BatchIndexerThreadHolder() {
	}
	
}
