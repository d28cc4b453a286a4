// Stand-in for the MAMI client library: consolidation requests, sent to the stand-in server.
package com.exalead.mercury.mami.consolidation.service;

import com.exalead.cloudview.mami.client.MAMIClient;
import com.exalead.mercury.mami.consolidation.v10.Clear;
import com.exalead.mercury.mami.consolidation.v10.ConsolidationConfigList;
import com.exalead.mercury.mami.consolidation.v10.ForceAggregation;
import com.exalead.mercury.mami.consolidation.v10.SetConsolidationConfigList;

public class ConsolidationManager {

    private final MAMIClient client;

    public ConsolidationManager(MAMIClient client) {
        this.client = client;
    }

    public ConsolidationConfigList getConsolidationConfigList() {
        return (ConsolidationConfigList) this.client.call("getConsolidationConfigList", null);
    }

    public void setConsolidationConfigList(SetConsolidationConfigList request) {
        this.client.call("setConsolidationConfigList", request);
    }

    public void forceAggregation(ForceAggregation request) {
        this.client.call("forceAggregation", request);
    }

    public void clear(Clear request) {
        this.client.call("clear", request);
    }
}
