// Stand-in for the MAMI client library: the stored configuration of one consolidation box.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;

public class ConsolidationConfig implements Serializable {

    private final String name;

    private final AggregationTriggerConditions aggregationTriggerConditions = new AggregationTriggerConditions();

    private AggregationProcessorConfigList aggregationProcessorConfigList = new AggregationProcessorConfigList();

    public ConsolidationConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public AggregationTriggerConditions getAggregationTriggerConditions() {
        return this.aggregationTriggerConditions;
    }

    public AggregationProcessorConfigList getAggregationProcessorConfigList() {
        return this.aggregationProcessorConfigList;
    }

    public void setAggregationProcessorConfigList(AggregationProcessorConfigList aggregationProcessorConfigList) {
        this.aggregationProcessorConfigList = aggregationProcessorConfigList;
    }

    @Override
    public String toString() {
        return this.name + " commit triggers " + this.aggregationTriggerConditions.getCommitTriggerCondition()
                + ", processors " + this.aggregationProcessorConfigList.getCommonProcessorConfig();
    }
}
