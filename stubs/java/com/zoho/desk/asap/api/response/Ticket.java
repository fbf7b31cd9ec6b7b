// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): a ticket the desk
// created.
package com.zoho.desk.asap.api.response;

public class Ticket {
    private final String id;
    private final String subject;
    private final String description;

    public Ticket(String id, String subject, String description) {
        this.id = id;
        this.subject = subject;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }
}
