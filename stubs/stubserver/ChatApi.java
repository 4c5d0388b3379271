/*
 * Part of the stand-in API server (see StubServer): notifications, Faye subscriptions, conversations and private messages.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatApi {

    private final Store store;
    /** How far each member has read each conversation: "channel user" -> ts of the newest message read. */
    private final Map<String, String> readTs = new HashMap<>();

    ChatApi(final StubServer server) {
        this.store = server.store;
        server.route("GET", "subscriptions", call -> Collections.singletonMap("subscriptions", store.channelsOf(call.login())));
        // The user's conversations that have a message, the latest first.
        server.route("GET", "conversations", call -> {
            List<Store.Conversation> mine = new ArrayList<>();
            for (Store.Conversation c : store.conversations.values()) {
                if (c.members.contains(call.login().id) && top(c) != null) {
                    mine.add(c);
                }
            }
            mine.sort((a, b) -> Double.compare(ts(top(b).ts), ts(top(a).ts)));
            List<Object> list = new ArrayList<>();
            for (Store.Conversation c : mine) {
                list.add(conversationJson(c, call.user));
            }
            return Collections.singletonMap("conversations", list);
        });
        // The conversation with user_id, made when there is none yet.
        server.route("POST", "conversations", call -> {
            Store.Account partner = store.accounts.get(call.require("user_id"));
            if (partner == null) {
                throw new StubServer.Fail(404, "user_not_found");
            }
            if (partner == call.login()) {
                throw new StubServer.Fail(422, "invalid_params");
            }
            Store.Conversation conversation = null;
            for (Store.Conversation c : store.conversations.values()) {
                if (c.members.contains(partner.id) && c.members.contains(call.user.id)) {
                    conversation = c;
                }
            }
            if (conversation == null) {
                conversation = new Store.Conversation();
                conversation.channel = "/conversations/" + store.newId();
                conversation.members.add(call.user.id);
                conversation.members.add(partner.id);
                store.conversations.put(conversation.channel, conversation);
            }
            return Collections.singletonMap("conversations", Collections.singletonList(conversationJson(conversation, call.user)));
        });
        // A page of a conversation's messages between after and before (both left out), newest first;
        // reading them marks them read.
        server.route("GET", "messages", call -> {
            Store.Conversation c = conversation(call);
            double after = call.param("after") == null ? Double.NEGATIVE_INFINITY : ts(call.param("after"));
            double before = call.param("before") == null ? Double.POSITIVE_INFINITY : ts(call.param("before"));
            List<Object> page = new ArrayList<>();
            boolean more = false;
            for (int i = store.messages.size() - 1; i >= 0 && !more; i--) {
                Store.Message m = store.messages.get(i);
                if (m.channel.equals(c.channel) && ts(m.ts) > after && ts(m.ts) < before) {
                    more = page.size() == call.intParam("size", 30);
                    if (!more) {
                        page.add(messageJson(m));
                        markRead(c, call.user.id, m.ts);
                    }
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("messages", page);
            json.put("meta", Collections.singletonMap("more", more));
            return json;
        });
        // Sends a message; a resend with the same unique_id answers the stored one. Every member's
        // channel gets it, with the conversation (as that member sees it) on its first message.
        server.route("POST", "messages", call -> {
            Store.Conversation c = conversation(call);
            for (Store.Message m : store.messages) {
                if (m.senderId.equals(call.user.id) && m.uniqueId != null && m.uniqueId.equals(call.param("unique_id"))) {
                    return Collections.singletonMap("messages", Collections.singletonList(messageJson(m)));
                }
            }
            Store.Message m = new Store.Message();
            m.mediaType = call.require("media_type");
            if (m.mediaType.equals("text")) {
                m.text = call.require("text");
            } else if (m.mediaType.equals("image") || m.mediaType.equals("video")) {
                m.attachmentKey = call.require("key");
                m.width = call.require("width");
                m.height = call.require("height");
            } else {
                throw new StubServer.Fail(422, "invalid_params");
            }
            boolean first = top(c) == null;
            m.id = store.newId();
            m.channel = c.channel;
            m.senderId = call.user.id;
            m.uniqueId = call.param("unique_id");
            m.ts = store.now();
            store.messages.add(m);
            markRead(c, call.user.id, m.ts);
            for (String id : c.members) {
                Map<String, Object> message = messageJson(m);
                if (first) {
                    message.put("conversation", conversationJson(c, store.accounts.get(id)));
                }
                Map<String, Object> push = new LinkedHashMap<>();
                push.put("type", "message");
                push.put("message", message);
                server.publish("/users/" + id, push);
            }
            return Collections.singletonMap("messages", Collections.singletonList(messageJson(m)));
        });
        // The user's notifications older than the one named by after, newest first.
        server.route("GET", "notifications", call -> {
            int after = call.param("after") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("after"));
            List<Object> page = new ArrayList<>();
            boolean more = false;
            List<Store.Notification> all = new ArrayList<>(store.notifications.values());
            for (int i = all.size() - 1; i >= 0 && !more; i--) {
                Store.Notification n = all.get(i);
                if (n.userId.equals(call.login().id) && Integer.parseInt(n.id) < after) {
                    more = page.size() == call.intParam("count", 10);
                    if (!more) {
                        page.add(notificationJson(n));
                    }
                }
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("notifications", page);
            json.put("meta", Collections.singletonMap("more", more));
            return json;
        });
        server.route("DELETE", "notifications/:id", call -> {
            Store.Notification n = store.notifications.get(call.param("id"));
            if (n == null || !n.userId.equals(call.login().id)) {
                throw new StubServer.Fail(404, "notification_not_found");
            }
            store.notifications.remove(n.id);
            return Collections.emptyMap();
        });
    }

    private static double ts(String ts) {
        return Double.parseDouble(ts);
    }

    /** The conversation named by the param channel, if the user is in it, else 404. */
    private Store.Conversation conversation(StubServer.Call call) {
        Store.Conversation c = store.conversations.get(call.require("channel"));
        if (c == null || !c.members.contains(call.login().id)) {
            throw new StubServer.Fail(404, "conversation_not_found");
        }
        return c;
    }

    private Store.Message top(Store.Conversation c) {
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            if (store.messages.get(i).channel.equals(c.channel)) {
                return store.messages.get(i);
            }
        }
        return null;
    }

    private void markRead(Store.Conversation c, String userId, String ts) {
        String read = readTs.get(c.channel + " " + userId);
        if (read == null || ts(read) < ts(ts)) {
            readTs.put(c.channel + " " + userId, ts);
        }
    }

    private Map<String, Object> messageJson(Store.Message m) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", m.id);
        json.put("channel", m.channel);
        json.put("media_type", m.mediaType);
        json.put("text", m.text);
        json.put("unique_id", m.uniqueId);
        json.put("ts", m.ts);
        json.put("sender", store.userJson(store.accounts.get(m.senderId)));
        if (m.attachmentKey != null) {
            Map<String, Object> metadata = new LinkedHashMap<>();
            metadata.put("width", m.width);
            metadata.put("height", m.height);
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("key", m.attachmentKey);
            attachment.put("metadata", metadata);
            json.put("attachment", attachment);
        }
        return json;
    }

    /** The conversation as the viewer sees it: the other member as partner, and what the viewer has not read. */
    private Map<String, Object> conversationJson(Store.Conversation c, Store.Account viewer) {
        Store.Message top = top(c);
        String read = readTs.get(c.channel + " " + viewer.id);
        int unread = 0;
        for (Store.Message m : store.messages) {
            unread += m.channel.equals(c.channel) && !m.senderId.equals(viewer.id) && (read == null || ts(m.ts) > ts(read)) ? 1 : 0;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("channel", c.channel);
        json.put("partner", store.userJson(store.accounts.get(c.members.get(c.members.get(0).equals(viewer.id) ? 1 : 0))));
        json.put("top_message", top == null ? null : messageJson(top));
        json.put("read_ts", read);
        json.put("unread_count", unread);
        return json;
    }

    private Map<String, Object> notificationJson(Store.Notification n) {
        Store.Topic topic = store.topics.get(n.topicId);
        Store.Reply reply = n.replyId == null ? null : store.replies.get(n.replyId);
        List<Object> notifiers = new ArrayList<>();
        for (String id : n.notifierIds) {
            notifiers.add(store.userJson(store.accounts.get(id)));
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("notifiers_count", notifiers.size());
        if (topic != null) {
            content.put("topic", Collections.singletonMap("title", topic.title));
            content.put("board", Collections.singletonMap("name", store.boards.get(topic.boardId).name));
            content.put("reactions_count", Store.reactionsJson(topic.reactions));
        }
        if (reply != null) {
            content.put("reply", Collections.singletonMap("body", reply.body));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", n.id);
        json.put("reason", n.reason);
        json.put("ts", n.ts);
        json.put("notifiable_type", n.replyId == null ? "Topic" : "Reply");
        json.put("notifiable_id", n.replyId == null ? n.topicId : n.replyId);
        json.put("notifiers", notifiers);
        json.put("notifiers_count", notifiers.size());
        json.put("content", content);
        return json;
    }
}
