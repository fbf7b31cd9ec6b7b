// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): ticket requests.
// An upload reads the file first; then the desk (StandInDesk) answers, on the main thread.
package com.zoho.desk.asap.api;

import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.TicketComment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ZDPortalTicketsAPI {
    private ZDPortalTicketsAPI() {
    }

    public static void uploadAttachment(ZDPortalCallback.UploadAttachmentCallback callback, File file,
                                        HashMap<String, String> params) {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            while (in.read(buffer) != -1) {
            }
        } catch (IOException e) {
            fail(callback::onException, ZDPortalException.ERROR_INVALID_DATA, "Cannot read " + file + ": " + e.getMessage());
            return;
        }
        ZDPortalException error = requestError();
        if (error != null) {
            StandInDesk.postToMain(() -> callback.onException(error));
            return;
        }
        ASAPAttachmentUploadResponse response =
                new ASAPAttachmentUploadResponse(StandInDesk.storeAttachment(file.getName()));
        StandInDesk.postToMain(() -> {
            callback.attachProgress(1f);
            callback.onAttachmentUploaded(response);
        });
    }

    /**
     * commentData holds "content" (String) and "attachmentIds" (a list of uploaded attachment ids).
     */
    public static void addComment(ZDPortalCallback.TicketCommentCallback callback, String ticketId,
                                  HashMap<String, Object> commentData, HashMap<String, String> params,
                                  boolean isPublic) {
        ZDPortalException error = requestError();
        if (error != null) {
            StandInDesk.postToMain(() -> callback.onException(error));
            return;
        }
        if (!StandInDesk.hasTicket(ticketId)) {
            fail(callback::onException, ZDPortalException.ERROR_INVALID_DATA, "No ticket " + ticketId);
            return;
        }
        Object content = commentData.get("content");
        List<String> attachmentIds = new ArrayList<>();
        Object ids = commentData.get("attachmentIds");
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                if (id == null || !StandInDesk.hasAttachment(id.toString())) {
                    fail(callback::onException, ZDPortalException.ERROR_INVALID_DATA, "No attachment " + id);
                    return;
                }
                attachmentIds.add(id.toString());
            }
        }
        if (!(content instanceof String) || ((String) content).isEmpty()) {
            fail(callback::onException, ZDPortalException.ERROR_INVALID_DATA, "No comment content");
            return;
        }
        TicketComment comment = StandInDesk.addComment(ticketId, (String) content, attachmentIds);
        StandInDesk.postToMain(() -> callback.onTicketComment(comment));
    }

    /** The error of a request now, or null when the desk takes it. */
    public static ZDPortalException requestError() {
        if (!StandInDesk.isReachable()) {
            return new ZDPortalException(ZDPortalException.ERROR_NO_NETWORK, "Zoho Desk cannot be reached");
        }
        if (!ZohoDeskPortalSDK.signedIn()) {
            return new ZDPortalException(ZDPortalException.ERROR_NOT_SIGNED_IN, "The user is not signed in");
        }
        return null;
    }

    private interface ErrorCallback {
        void onException(ZDPortalException e);
    }

    private static void fail(ErrorCallback callback, int code, String message) {
        ZDPortalException error = new ZDPortalException(code, message);
        StandInDesk.postToMain(() -> callback.onException(error));
    }
}
