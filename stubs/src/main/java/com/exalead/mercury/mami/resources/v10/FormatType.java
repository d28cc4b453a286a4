// Stand-in for the MAMI client library: formats of an uploaded resource.
package com.exalead.mercury.mami.resources.v10;

public class FormatType {

    public enum Format {
        RAW
    }
}
