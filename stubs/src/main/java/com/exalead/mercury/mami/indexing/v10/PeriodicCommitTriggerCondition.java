// Stand-in for the MAMI client library: commit at a fixed period.
package com.exalead.mercury.mami.indexing.v10;

import java.io.Serializable;

public class PeriodicCommitTriggerCondition implements Serializable {

    private Long delayS;

    public void setDelayS(Long delayS) {
        this.delayS = delayS;
    }

    @Override
    public String toString() {
        return "every " + this.delayS + " s";
    }
}
