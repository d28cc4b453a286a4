// Stand-in for the MAMI client library: one installed plugin.
package com.exalead.mercury.mami.master.v10;

import java.io.Serializable;

public class Plugin implements Serializable {

    private final String name;

    public Plugin(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
