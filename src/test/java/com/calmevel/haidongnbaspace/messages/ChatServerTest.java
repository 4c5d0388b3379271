package com.calmevel.haidongnbaspace.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.Store;

/** The stub server's rules that the chat screens rest on. */
public class ChatServerTest extends MessagesTest {

    /** Pages are newest first between after and before (both left out); a resend is kept once; only members read; unread counts. */
    @Test
    public void messagePagesResendMembershipAndUnread() throws Exception {
        Store.Account a = server.store.accountByPhone("13800000002");
        Store.Account b = server.store.accountByPhone("13800000003");
        String channel = conversation(a, b);
        assertEquals(channel, conversation(b, a));
        for (int i = 1; i <= 5; i++) {
            say(a, channel, "m" + i);
        }
        assertEquals(say(a, channel, "m5").toString(), say(a, channel, "m5").toString());
        assertEquals(5, server.store.messages.size());
        JsonObject list = call(b, "GET", "conversations").getAsJsonArray("conversations").get(0).getAsJsonObject();
        assertEquals(5, list.get("unread_count").getAsInt());
        assertEquals("球迷小王", list.getAsJsonObject("partner").get("username").getAsString());

        JsonObject page = call(b, "GET", "messages", "channel", channel, "size", "2");
        assertEquals("[m5, m4]", texts(page));
        assertTrue(page.getAsJsonObject("meta").get("more").getAsBoolean());
        // Reading the newest page has read everything before it.
        assertEquals(0, call(b, "GET", "conversations").getAsJsonArray("conversations").get(0).getAsJsonObject().get("unread_count").getAsInt());
        page = call(b, "GET", "messages", "channel", channel, "before", server.store.messages.get(3).ts,
                "after", server.store.messages.get(0).ts, "size", "5");
        assertEquals("[m3, m2]", texts(page));
        assertEquals("false", page.getAsJsonObject("meta").get("more").getAsString());

        Store.Account stranger = server.store.accountByPhone("13800000001");
        assertEquals("conversation_not_found", call(stranger, "GET", "messages", "channel", channel).get("code").getAsString());
        assertEquals("invalid_params", call(a, "POST", "messages", "channel", channel, "media_type", "image").get("code").getAsString());
    }

    /** A user deletes only their own notifications. */
    @Test
    public void notificationsDeleteOwnOnly() throws Exception {
        Store.Account a = server.store.accountByPhone("13800000002");
        Store.Account b = server.store.accountByPhone("13800000003");
        Store.Notification n;
        synchronized (server.store) {
            n = server.store.addNotification(a.id, "topic_favorited", b.id, "4", null);
        }
        assertEquals("notification_not_found", call(b, "DELETE", "notifications/" + n.id).get("code").getAsString());
        assertEquals(1, call(a, "GET", "notifications").getAsJsonArray("notifications").size());
        call(a, "DELETE", "notifications/" + n.id);
        assertEquals(0, call(a, "GET", "notifications").getAsJsonArray("notifications").size());
    }

    private static String texts(JsonObject page) {
        StringBuilder texts = new StringBuilder();
        JsonArray messages = page.getAsJsonArray("messages");
        for (int i = 0; i < messages.size(); i++) {
            texts.append(i == 0 ? "" : ", ").append(messages.get(i).getAsJsonObject().get("text").getAsString());
        }
        return "[" + texts + "]";
    }
}
