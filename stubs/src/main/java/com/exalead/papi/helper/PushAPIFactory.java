// Stand-in for the Push API client library: builds a PushAPI for one connector of the stand-in server.
package com.exalead.papi.helper;

public class PushAPIFactory {

    public static PushAPI createHttp(PushAPIVersion version, String host, String port, String connectorName, String login, String password, String proxy) {
        return new PushAPI("http://" + host + ":" + port + "/papi/" + connectorName + "/");
    }
}
