// Stand-in for the MAMI client library: commit after a time of inactivity with enough pending tasks.
package com.exalead.mercury.mami.indexing.v10;

import java.io.Serializable;

public class InactivityCommitTriggerCondition implements Serializable {

    private Long inactivityTimeS;

    private Integer numberOfTasks;

    public void setInactivityTimeS(Long inactivityTimeS) {
        this.inactivityTimeS = inactivityTimeS;
    }

    public void setNumberOfTasks(Integer numberOfTasks) {
        this.numberOfTasks = numberOfTasks;
    }

    @Override
    public String toString() {
        return "after " + this.inactivityTimeS + " s of inactivity with at least " + this.numberOfTasks + " task(s)";
    }
}
