// Stand-in for the MAMI client library: one aggregation processor, run by a Java class.
package com.exalead.mercury.mami.consolidation.v10;

import java.io.Serializable;

public class CommonProcessorConfig implements Serializable {

    private String name;

    private String className;

    private boolean enabled;

    public String getName() {
        return this.name;
    }

    public CommonProcessorConfig withName(String name) {
        this.name = name;
        return this;
    }

    public CommonProcessorConfig withClassName(String className) {
        this.className = className;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return this.name + " (" + this.className + ", " + (this.enabled ? "enabled" : "disabled") + ")";
    }
}
