// Stand-in for the MAMI client library: the request that applies the stored configuration.
package com.exalead.mercury.mami.master.v10;

import java.io.Serializable;

public class ApplyConfiguration implements Serializable {

    private boolean applyPostRestarts;

    public void setApplyPostRestarts(boolean applyPostRestarts) {
        this.applyPostRestarts = applyPostRestarts;
    }

    public boolean isApplyPostRestarts() {
        return this.applyPostRestarts;
    }
}
