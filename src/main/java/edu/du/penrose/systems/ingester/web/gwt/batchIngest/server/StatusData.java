/*
 * Serializable snapshot sent to the GWT client with a batch set's status line, report URL and
 * running flag; the fields are set only through the constructor.
 */
package edu.du.penrose.systems.ingester.web.gwt.batchIngest.server;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A batch set's status message, report location and whether it is running.
 */
public class StatusData implements IsSerializable {

	private String statusMsg;
	private String ingestReportURL;
	/**
	 * Captured when the snapshot is built and not updated afterwards.
	 */
	private boolean running;

	/** For GWT serialization. */
	public StatusData() {
	}

	public StatusData(String statusMsg, String ingestReportURL, boolean running) {
		this.statusMsg = statusMsg;
		this.ingestReportURL = ingestReportURL;
		this.running = running;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public String getIngestReportURL() {
		return ingestReportURL;
	}

	public boolean isRunning() {
		return running;
	}
}
