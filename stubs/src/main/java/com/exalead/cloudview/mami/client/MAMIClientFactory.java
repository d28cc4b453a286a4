// Stand-in for the MAMI client library: builds a MAMIClient for the stand-in server.
package com.exalead.cloudview.mami.client;

import java.net.URI;
import java.net.URISyntaxException;

public class MAMIClientFactory {

    /**
     * Throws when the url has no valid host and port.
     */
    public static MAMIClient build(String url) throws URISyntaxException {
        new URI(url).parseServerAuthority();
        return new MAMIClient(url);
    }
}
