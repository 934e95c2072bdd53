/*
 * Asynchronous client-side twin of BatchIngestThreadManagerService: each method keeps the same
 * name and parameters and adds a trailing AsyncCallback. The call returns at once, and the result
 * (a StatusData or boolean, or nothing for the void calls) arrives later through the callback.
 */
package edu.du.penrose.systems.ingester.web.gwt.batchIngest.server;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface BatchIngestThreadManagerServiceAsync {

    /**
     * The callback's success result is the StatusData returned by the synchronous
     * getAllBatchSetStatus.
     */
    public void getAllBatchSetStatus(String name, AsyncCallback callback);

    public void isBatchSetRunning(String batchsetName, AsyncCallback callback);
    
    public void isBatchSetThreadExists(String batchsetName, AsyncCallback callback);
    
    public void stopBatchIngest(String batchsetName, AsyncCallback callback);

    public void removeBatchset(String batchSetName, AsyncCallback callback);

    public void forceHardStop(String batchSetName, AsyncCallback callback);

    public void startBatchIngest(String institution, String batchSetName, AsyncCallback callback);
}
