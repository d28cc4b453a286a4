// Stand-in for the MAMI client library: the request that clears one consolidation instance.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;

public class Clear implements Serializable {

    private String instanceName;

    public Clear withInstanceName(String instanceName) {
        this.instanceName = instanceName;
        return this;
    }

    public String getInstanceName() {
        return this.instanceName;
    }
}
