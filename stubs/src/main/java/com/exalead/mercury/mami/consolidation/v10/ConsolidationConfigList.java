// Stand-in for the MAMI client library: the stored configurations of all consolidation boxes.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsolidationConfigList implements Serializable {

    private final List<ConsolidationConfig> consolidationConfig = new ArrayList<>();

    public List<ConsolidationConfig> getConsolidationConfig() {
        return this.consolidationConfig;
    }

    /**
     * Returns null when no box has that name.
     */
    public ConsolidationConfig getConsolidationConfigByName(String name) {
        for (ConsolidationConfig config : this.consolidationConfig) {
            if (config.getName().equals(name)) {
                return config;
            }
        }
        return null;
    }
}
