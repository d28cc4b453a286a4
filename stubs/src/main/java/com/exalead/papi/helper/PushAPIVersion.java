// Stand-in for the Push API client library: the protocol versions.
package com.exalead.papi.helper;

public enum PushAPIVersion {
    PAPI_V4
}
