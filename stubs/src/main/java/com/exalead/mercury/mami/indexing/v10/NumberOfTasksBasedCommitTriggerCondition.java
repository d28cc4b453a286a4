// Stand-in for the MAMI client library: commit after a number of tasks.
package com.exalead.mercury.mami.indexing.v10;

import java.io.Serializable;

public class NumberOfTasksBasedCommitTriggerCondition implements Serializable {

    private Integer nbTasks;

    public void setNbTasks(Integer nbTasks) {
        this.nbTasks = nbTasks;
    }

    @Override
    public String toString() {
        return "after " + this.nbTasks + " tasks";
    }
}
