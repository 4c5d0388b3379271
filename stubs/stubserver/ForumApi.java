/*
 * Part of the stand-in API server (see StubServer): topic detail, replies, reactions, favourites
 * and moderation.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForumApi {

    private final Store store;

    ForumApi(final StubServer server) {
        this.store = server.store;
        server.route("POST", "topics/:id/favorite", call -> {
            Store.Topic topic = call.topic();
            if (topic.favoritedBy.add(call.login().id)) {
                store.addNotification(topic.userId, "topic_favorited", call.user.id, topic.id, null);
            }
            return Collections.emptyMap();
        });
        server.route("DELETE", "topics/:id/favorite", call -> {
            call.topic().favoritedBy.remove(call.login().id);
            return Collections.emptyMap();
        });
        // The topics the user starred, newest topic first.
        server.route("GET", "user/favorited_topics", call -> {
            List<Object> topics = new ArrayList<>();
            for (Store.Topic t : store.topics.values()) {
                if (t.favoritedBy.contains(call.login().id)) {
                    topics.add(0, store.topicJson(t, call.user));
                }
            }
            return call.page("topics", topics);
        });
        // Reading a topic counts a view.
        server.route("GET", "topics/:id", call -> {
            Store.Topic topic = call.topic();
            topic.views++;
            return store.topicJson(topic, call.user);
        });
        // The topic's own replies, oldest first, each with its replies.
        server.route("GET", "topics/:id/replies", call -> {
            List<Object> replies = new ArrayList<>();
            for (Store.Reply r : store.repliesOf(call.topic().id, null)) {
                replies.add(store.replyJson(r, call.user));
            }
            return call.page("replies", replies);
        });
        // A reply to the topic, or to one of its replies with parent_id; refused on a closed topic.
        server.route("POST", "topics/:id/replies", call -> {
            Store.Topic topic = call.topic();
            requireRole(call.login(), "create_reply", topic.boardId);
            if (topic.closed) {
                throw new StubServer.Fail(403, "topic_closed");
            }
            String body = call.require("body");
            Store.Reply parent = call.param("parent_id") == null ? null : reply(call.param("parent_id"));
            if (parent != null && !parent.topicId.equals(topic.id)) {
                throw new StubServer.Fail(404, "reply_not_found");
            }
            Store.Reply reply = store.addReply(topic, call.user.id, parent == null ? null : parent.id, body, store.now());
            if (parent == null) {
                store.addNotification(topic.userId, "topic_replied", call.user.id, topic.id, reply.id);
            } else {
                store.addNotification(parent.userId, "reply_replied", call.user.id, topic.id, reply.id);
            }
            store.notifyMentions(body, "mentioned_in_reply", call.user.id, topic.id, reply.id);
            return store.replyJson(reply, call.user);
        });
        // Toggles the user's reaction "name" on the topic.
        server.route("POST", "topics/:id/reactions", call -> {
            Store.Topic topic = call.topic();
            String name = call.require("name");
            if (!java.util.Arrays.asList(Store.REACTIONS).contains(name)) {
                throw new StubServer.Fail(422, "invalid_params");
            }
            Set<String> users = topic.reactions.computeIfAbsent(name, k -> new HashSet<>());
            if (!users.remove(call.login().id)) {
                users.add(call.user.id);
                store.addNotification(topic.userId, "topic_reacted", call.user.id, topic.id, null);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("reactions_count", Store.reactionsJson(topic.reactions));
            json.put("my_reactions", Store.myReactions(topic.reactions, call.user));
            return json;
        });
        // The owner with destroy_own_topic, or a moderator with destroy_topic, deletes a topic.
        server.route("DELETE", "topics/:id", call -> {
            Store.Topic topic = call.topic();
            if (!topic.userId.equals(call.login().id) || !store.boardsWithRole(call.user, "destroy_own_topic").contains(topic.boardId)) {
                requireRole(call.user, "destroy_topic", topic.boardId);
            }
            store.topics.remove(topic.id);
            store.replies.values().removeIf(r -> r.topicId.equals(topic.id));
            store.addNotification(topic.userId, "topic_deleted", call.user.id, topic.id, null);
            return Collections.emptyMap();
        });
        server.route("POST", "topics/:id/close", call -> {
            Store.Topic topic = call.topic();
            requireRole(call.login(), "close_topic", topic.boardId);
            topic.closed = true;
            return Collections.emptyMap();
        });
        server.route("POST", "topics/:id/open", call -> {
            Store.Topic topic = call.topic();
            requireRole(call.login(), "open_topic", topic.boardId);
            topic.closed = false;
            return Collections.emptyMap();
        });
        server.route("POST", "topics/move", call -> {
            Store.Topic topic = store.topics.get(call.require("topic_id"));
            if (topic == null) {
                throw new StubServer.Fail(404, "topic_not_found");
            }
            if (!store.boards.containsKey(call.require("board_id"))) {
                throw new StubServer.Fail(404, "board_not_found");
            }
            requireRole(call.login(), "move_topic", topic.boardId);
            topic.boardId = call.param("board_id");
            store.addNotification(topic.userId, "topic_moved", call.user.id, topic.id, null);
            return Collections.emptyMap();
        });
        // A reply in context: the reply, its topic and the topic's replies around it (or its parent).
        server.route("GET", "replies/:id/near", call -> {
            Store.Reply reply = reply(call.param("id"));
            Store.Reply root = reply.parentId == null ? reply : reply(reply.parentId);
            List<Store.Reply> all = store.repliesOf(reply.topicId, null);
            int at = all.indexOf(root);
            List<Object> near = new ArrayList<>();
            for (Store.Reply r : all.subList(Math.max(0, at - 2), Math.min(all.size(), at + 3))) {
                near.add(store.replyJson(r, call.user));
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("reply", store.replyJson(reply, call.user));
            json.put("topic", store.topicJson(store.topics.get(reply.topicId), call.user));
            json.put("replies", near);
            return json;
        });
    }

    /** 403 "permission_denied" unless the user has the role in the board. */
    void requireRole(Store.Account user, String role, String boardId) {
        if (!store.boardsWithRole(user, role).contains(boardId)) {
            throw new StubServer.Fail(403, "permission_denied");
        }
    }

    /** The reply with the id, else 404 "reply_not_found". */
    Store.Reply reply(String id) {
        Store.Reply reply = store.replies.get(id);
        if (reply == null) {
            throw new StubServer.Fail(404, "reply_not_found");
        }
        return reply;
    }
}
