// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): the desk's answer
// to an attachment upload.
package com.zoho.desk.asap.api.response;

public class ASAPAttachmentUploadResponse {
    private final String id;
    private final String name;
    private final long size;

    public ASAPAttachmentUploadResponse(String id, String name, long size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
