/*
 * Declares the GWT remote calls a browser client uses to start, stop, remove, force-stop and query
 * batch ingest threads, each addressed by batch-set name; starting also takes an institution.
 */
package edu.du.penrose.systems.ingester.web.gwt.batchIngest.server;

import com.google.gwt.user.client.rpc.RemoteService;

public interface BatchIngestThreadManagerService extends RemoteService {

    StatusData getAllBatchSetStatus(String batchSetName);
    
    boolean isBatchSetRunning(String batchsetName);

    boolean isBatchSetThreadExists(String batchSetName);
    
    void stopBatchIngest(String batchsetName);

    void removeBatchset(String batchSetName);

    void forceHardStop(String batchSetName);

    void startBatchIngest(String institution, String batchSetName);
}
