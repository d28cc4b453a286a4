// Stand-in for the MAMI client library: sends each request to the stand-in server (standin.StandInServer).
package com.exalead.cloudview.mami.client;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

import standin.Wire;

public class MAMIClient {

    private final String url;

    MAMIClient(String url) {
        this.url = url;
    }

    public MAMIManagers getMAMIManagers() {
        return new MAMIManagers(this);
    }

    /**
     * Sends one MAMI request and returns the answer. Failures are unchecked, as MAMI's are.
     */
    public Object call(String method, Serializable request) {
        try {
            return Wire.post(this.url + "/mami/" + method, request);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
