// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): the ticket form.
// submit is what the form does when the user sends it (tests call it): the desk (StandInDesk)
// creates the ticket (returned, or null on an error), or the form's callback gets the error, on the
// main thread.
package com.zoho.desk.asap.asap_tickets;

import com.zoho.desk.asap.api.StandInDesk;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.response.Ticket;

public final class ZDPortalSubmitTicket {
    private static ZDPortalCallback.CreateTicketCallback createTicketCallback;

    private ZDPortalSubmitTicket() {
    }

    public static void setCreateTicketCallback(ZDPortalCallback.CreateTicketCallback callback) {
        createTicketCallback = callback;
    }

    public static Ticket submit(String subject, String description) {
        ZDPortalCallback.CreateTicketCallback callback = createTicketCallback;
        ZDPortalException error = ZDPortalTicketsAPI.requestError();
        if (error == null && (subject == null || subject.isEmpty())) {
            error = new ZDPortalException(ZDPortalException.ERROR_INVALID_DATA, "No subject");
        }
        if (error != null) {
            ZDPortalException e = error;
            if (callback != null) {
                StandInDesk.postToMain(() -> callback.onException(e));
            }
            return null;
        }
        Ticket ticket = StandInDesk.createTicket();
        if (callback != null) {
            StandInDesk.postToMain(() -> callback.onTicketCreated(ticket));
        }
        return ticket;
    }
}
