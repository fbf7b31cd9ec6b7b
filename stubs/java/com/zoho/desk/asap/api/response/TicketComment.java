// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): a comment the
// desk added to a ticket.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;
import java.util.List;

public class TicketComment {
    private final String content;
    private final List<String> attachmentIds;

    public TicketComment(String content, List<String> attachmentIds) {
        this.content = content;
        this.attachmentIds = new ArrayList<>(attachmentIds);
    }

    public String getContent() {
        return content;
    }

    public List<String> getAttachmentIds() {
        return new ArrayList<>(attachmentIds);
    }
}
