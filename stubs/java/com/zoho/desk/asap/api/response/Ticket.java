// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): a ticket the desk
// created.
package com.zoho.desk.asap.api.response;

public class Ticket {
    private final String id;

    public Ticket(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
