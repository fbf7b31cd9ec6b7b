// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): the callbacks of
// its requests, called on the main thread.
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;

public final class ZDPortalCallback {
    private ZDPortalCallback() {
    }

    public interface SetUserCallback {
        void onUserSetSuccess();

        void onException(ZDPortalException e);
    }

    public interface CreateTicketCallback {
        void onTicketCreated(Ticket ticket);

        void onException(ZDPortalException e);
    }

    public interface TicketCommentCallback {
        void onTicketComment(TicketComment ticketComment);

        void onException(ZDPortalException e);
    }

    public interface UploadAttachmentCallback {
        void onAttachmentUploaded(ASAPAttachmentUploadResponse response);

        void attachProgress(float progress);

        void onException(ZDPortalException e);
    }
}
