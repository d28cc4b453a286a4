// Stand-in for the MAMI client library: the answer to ListPlugins.
package com.exalead.mercury.mami.master.v10;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PluginList implements Serializable {

    private final List<Plugin> plugin = new ArrayList<>();

    public List<Plugin> getPlugin() {
        return this.plugin;
    }
}
