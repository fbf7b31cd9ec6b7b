// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): a comment the
// desk added to a ticket.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;
import java.util.List;

public class TicketComment {
    private final String id;
    private final String content;
    private final List<String> attachmentIds;
    private final boolean isPublic;

    public TicketComment(String id, String content, List<String> attachmentIds, boolean isPublic) {
        this.id = id;
        this.content = content;
        this.attachmentIds = new ArrayList<>(attachmentIds);
        this.isPublic = isPublic;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<String> getAttachmentIds() {
        return new ArrayList<>(attachmentIds);
    }

    public boolean isPublic() {
        return isPublic;
    }
}
