// Stand-in for the MAMI client library: indexing requests, sent to the stand-in server.
package com.exalead.mercury.mami.indexing.service;

import com.exalead.cloudview.mami.client.MAMIClient;
import com.exalead.mercury.mami.indexing.v10.ClearBuildGroup;

public class IndexingManager {

    private final MAMIClient client;

    public IndexingManager(MAMIClient client) {
        this.client = client;
    }

    public void clearBuildGroup(ClearBuildGroup request) {
        this.client.call("clearBuildGroup", request);
    }
}
