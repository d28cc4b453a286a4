// Stand-in for the MAMI client library: the request that removes an installed plugin.
package com.exalead.mercury.mami.master.v10;

import java.io.Serializable;

public class RemovePlugin implements Serializable {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
