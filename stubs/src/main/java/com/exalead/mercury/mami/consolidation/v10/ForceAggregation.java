// Stand-in for the MAMI client library: the request that forces aggregation on one consolidation instance.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;

public class ForceAggregation implements Serializable {

    private String includeTypes;

    private Boolean forceCommit;

    private Boolean overrideDetectedMatchingExpressions;

    private String instanceName;

    public void setIncludeTypes(String includeTypes) {
        this.includeTypes = includeTypes;
    }

    public ForceAggregation withForceCommit(Boolean forceCommit) {
        this.forceCommit = forceCommit;
        return this;
    }

    public ForceAggregation withOverrideDetectedMatchingExpressions(Boolean overrideDetectedMatchingExpressions) {
        this.overrideDetectedMatchingExpressions = overrideDetectedMatchingExpressions;
        return this;
    }

    public ForceAggregation withInstanceName(String instanceName) {
        this.instanceName = instanceName;
        return this;
    }

    public String getInstanceName() {
        return this.instanceName;
    }

    @Override
    public String toString() {
        return "include types " + (this.includeTypes == null ? "none (all documents)" : this.includeTypes) + ", force commit " + this.forceCommit
                + ", override detected matching expressions " + this.overrideDetectedMatchingExpressions;
    }
}
