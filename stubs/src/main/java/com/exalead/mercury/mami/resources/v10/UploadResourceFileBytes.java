// Stand-in for the MAMI client library: the request that uploads a resource, base64-encoded.
package com.exalead.mercury.mami.resources.v10;

import java.io.Serializable;

public class UploadResourceFileBytes implements Serializable {

    private String author;

    private String base64EncodedBytes;

    private String description;

    private FormatType.Format format;

    private String name;

    private boolean publish;

    private int maxGenKept;

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBase64EncodedBytes(String base64EncodedBytes) {
        this.base64EncodedBytes = base64EncodedBytes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormat(FormatType.Format format) {
        this.format = format;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }

    public void setMaxGenKept(int maxGenKept) {
        this.maxGenKept = maxGenKept;
    }

    public String getBase64EncodedBytes() {
        return this.base64EncodedBytes;
    }

    public String getName() {
        return this.name;
    }

    public boolean isPublish() {
        return this.publish;
    }
}
