// Stand-in for the MAMI client library: the request that clears the index of one build group.
package com.exalead.mercury.mami.indexing.v10;

import java.io.Serializable;

public class ClearBuildGroup implements Serializable {

    private String buildGroup;

    public ClearBuildGroup withBuildGroup(String buildGroup) {
        this.buildGroup = buildGroup;
        return this;
    }

    public String getBuildGroup() {
        return this.buildGroup;
    }
}
