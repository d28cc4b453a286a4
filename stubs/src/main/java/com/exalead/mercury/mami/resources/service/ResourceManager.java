// Stand-in for the MAMI client library: resource requests, sent to the stand-in server.
package com.exalead.mercury.mami.resources.service;

import com.exalead.cloudview.mami.client.MAMIClient;
import com.exalead.mercury.mami.resources.v10.UploadResourceFileBytes;

public class ResourceManager {

    private final MAMIClient client;

    public ResourceManager(MAMIClient client) {
        this.client = client;
    }

    public void uploadResourceFolderZipBytes(UploadResourceFileBytes request) {
        this.client.call("uploadResourceFolderZipBytes", request);
    }
}
