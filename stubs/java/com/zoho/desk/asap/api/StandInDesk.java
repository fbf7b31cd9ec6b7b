// Stand-in for the Zoho Desk portal SDK (not served on this machine's registries): the part of the
// stand-in that answers for the help desk. The desk is unreachable, so every request fails, unless a
// test sets it reachable; then it keeps the uploaded attachments, the tickets and their comments,
// with ids it numbers itself. Answers are delivered on the main thread.
package com.zoho.desk.asap.api;

import android.os.Handler;
import android.os.Looper;

import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class StandInDesk {
    private static volatile boolean reachable = false;
    private static final AtomicLong lastId = new AtomicLong();
    private static final Map<String, String> attachments = new HashMap<>();
    private static final Map<String, Ticket> tickets = new HashMap<>();
    private static final Map<String, List<TicketComment>> comments = new HashMap<>();

    private StandInDesk() {
    }

    /** Test hook: whether the desk answers. */
    public static void setReachableForTest(boolean isReachable) {
        reachable = isReachable;
    }

    /** Test hook: an unreachable desk with nothing stored, and the user signed out. */
    public static synchronized void resetForTest() {
        reachable = false;
        attachments.clear();
        tickets.clear();
        comments.clear();
        ZohoDeskPortalSDK.signOut();
    }

    /** Test hook: the comments the desk holds for a ticket. */
    public static synchronized List<TicketComment> getCommentsForTest(String ticketId) {
        List<TicketComment> list = comments.get(ticketId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static boolean isReachable() {
        return reachable;
    }

    public static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized String storeAttachment(String fileName) {
        String id = String.valueOf(lastId.incrementAndGet());
        attachments.put(id, fileName);
        return id;
    }

    static synchronized boolean hasAttachment(String id) {
        return attachments.containsKey(id);
    }

    public static synchronized Ticket createTicket() {
        Ticket ticket = new Ticket(String.valueOf(lastId.incrementAndGet()));
        tickets.put(ticket.getId(), ticket);
        return ticket;
    }

    static synchronized boolean hasTicket(String id) {
        return tickets.containsKey(id);
    }

    static synchronized TicketComment addComment(String ticketId, String content, List<String> attachmentIds) {
        TicketComment comment = new TicketComment(content, attachmentIds);
        List<TicketComment> list = comments.get(ticketId);
        if (list == null) {
            list = new ArrayList<>();
            comments.put(ticketId, list);
        }
        list.add(comment);
        return comment;
    }
}
