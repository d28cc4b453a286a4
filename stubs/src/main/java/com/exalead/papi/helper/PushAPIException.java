// Stand-in for the Push API client library: a failed Push API call.
package com.exalead.papi.helper;

public class PushAPIException extends Exception {

    public PushAPIException(Throwable cause) {
        super(cause);
    }
}
