// Stand-in for the MAMI client library: the aggregation processors of a consolidation box, in order.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AggregationProcessorConfigList implements Serializable {

    private List<CommonProcessorConfig> commonProcessorConfig = new ArrayList<>();

    public List<CommonProcessorConfig> getCommonProcessorConfig() {
        return this.commonProcessorConfig;
    }

    /**
     * Appends the given processors after those already in the list.
     */
    public AggregationProcessorConfigList withCommonProcessorConfig(Collection<CommonProcessorConfig> values) {
        this.commonProcessorConfig.addAll(values);
        return this;
    }

    /**
     * Removes every processor of that name.
     */
    public void removeCommonProcessorConfigByName(String name) {
        this.commonProcessorConfig.removeIf(config -> name.equals(config.getName()));
    }
}
