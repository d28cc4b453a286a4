// Stand-in for the MAMI client library: the request that stores the consolidation configurations.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;

public class SetConsolidationConfigList implements Serializable {

    private ConsolidationConfigList consolidationConfigList;

    public void setConsolidationConfigList(ConsolidationConfigList consolidationConfigList) {
        this.consolidationConfigList = consolidationConfigList;
    }

    public SetConsolidationConfigList withConsolidationConfigList(ConsolidationConfigList consolidationConfigList) {
        this.consolidationConfigList = consolidationConfigList;
        return this;
    }

    public ConsolidationConfigList getConsolidationConfigList() {
        return this.consolidationConfigList;
    }
}
