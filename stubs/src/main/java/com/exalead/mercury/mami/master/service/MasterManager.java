// Stand-in for the MAMI client library: master requests, sent to the stand-in server.
package com.exalead.mercury.mami.master.service;

import com.exalead.cloudview.mami.client.MAMIClient;
import com.exalead.mercury.mami.master.v10.ApplyConfiguration;
import com.exalead.mercury.mami.master.v10.ListPlugins;
import com.exalead.mercury.mami.master.v10.PluginList;
import com.exalead.mercury.mami.master.v10.RemovePlugin;

public class MasterManager {

    private final MAMIClient client;

    public MasterManager(MAMIClient client) {
        this.client = client;
    }

    public PluginList listPlugins(ListPlugins request) {
        return (PluginList) this.client.call("listPlugins", request);
    }

    public void removePlugin(RemovePlugin request) {
        this.client.call("removePlugin", request);
    }

    public void applyConfiguration(ApplyConfiguration request) {
        this.client.call("applyConfiguration", request);
    }
}
