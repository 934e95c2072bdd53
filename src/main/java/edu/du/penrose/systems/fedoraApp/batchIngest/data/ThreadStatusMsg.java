/*
 * Holds one status line, volatile so an update made by the splitting thread is seen by the thread
 * that reads it.
 */
package edu.du.penrose.systems.fedoraApp.batchIngest.data;

/**
 * The latest status line of a running step, such as a file split.
 */
public class ThreadStatusMsg {

	private volatile String status = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
