// Stand-in for the MAMI client library: the commit triggers of a consolidation box's aggregation.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AggregationTriggerConditions implements Serializable {

    private final List<Object> commitTriggerCondition = new ArrayList<>();

    public List<Object> getCommitTriggerCondition() {
        return this.commitTriggerCondition;
    }
}
