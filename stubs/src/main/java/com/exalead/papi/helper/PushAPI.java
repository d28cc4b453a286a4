// Stand-in for the Push API client library: each call is a request to one connector of the
// stand-in server (standin.StandInServer).
package com.exalead.papi.helper;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;

import standin.Wire;

public class PushAPI {

    private final String url;

    PushAPI(String url) {
        this.url = url;
    }

    private Object call(String method, Serializable request) throws PushAPIException {
        try {
            return Wire.post(this.url + method, request);
        } catch (IOException ex) {
            throw new PushAPIException(ex);
        }
    }

    public void ping() throws PushAPIException {
        call("ping", null);
    }

    /**
     * Returns the serial that the server gives the checkpoint.
     */
    public BigInteger setCheckpoint(String checkpointValue, String checkpointName, boolean forceCommit) throws PushAPIException {
        return (BigInteger) call("setCheckpoint", new Object[] {checkpointValue, checkpointName, forceCommit});
    }

    public void triggerIndexingJob() throws PushAPIException {
        call("triggerIndexingJob", null);
    }

    public boolean areDocumentsSearchable(BigInteger serial) throws PushAPIException {
        return (Boolean) call("areDocumentsSearchable", serial);
    }

    public void clearCheckpoints(String checkpointName) throws PushAPIException {
        call("clearCheckpoints", checkpointName);
    }
}
