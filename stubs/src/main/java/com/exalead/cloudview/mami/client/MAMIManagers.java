// Stand-in for the MAMI client library: the managers of one MAMIClient.
package com.exalead.cloudview.mami.client;

import com.exalead.mercury.mami.consolidation.service.ConsolidationManager;
import com.exalead.mercury.mami.indexing.service.IndexingManager;
import com.exalead.mercury.mami.master.service.MasterManager;
import com.exalead.mercury.mami.resources.service.ResourceManager;

public class MAMIManagers {

    private final MAMIClient client;

    MAMIManagers(MAMIClient client) {
        this.client = client;
    }

    public ConsolidationManager getConsolidationManager() {
        return new ConsolidationManager(this.client);
    }

    public MasterManager getMasterManager() {
        return new MasterManager(this.client);
    }

    public IndexingManager getIndexingManager() {
        return new IndexingManager(this.client);
    }

    public ResourceManager getResourceManager() {
        return new ResourceManager(this.client);
    }
}
