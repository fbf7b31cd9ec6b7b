// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): the desk's answer
// to an attachment upload.
package com.zoho.desk.asap.api.response;

public class ASAPAttachmentUploadResponse {
    private final String id;

    public ASAPAttachmentUploadResponse(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
