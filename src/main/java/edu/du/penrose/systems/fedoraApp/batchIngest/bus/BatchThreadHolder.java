/*
 * Mutable pair of a thread and the controller it runs, so a manager can start or stop the thread
 * and also send halt requests to the controller.
 */
package edu.du.penrose.systems.fedoraApp.batchIngest.bus;

/**
 * A batch set's thread and the controller it runs.
 */
public class BatchThreadHolder {

	private Thread batchThread;
	private BatchIngestController batchIngestController;

	public Thread getBatchThread() {
		return batchThread;
	}

	public void setBatchThread(Thread batchThread) {
		this.batchThread = batchThread;
	}

	public BatchIngestController getBatchIngestController() {
		return batchIngestController;
	}

	public void setBatchIngestController(BatchIngestController batchIngestController) {
		this.batchIngestController = batchIngestController;
	}
}
