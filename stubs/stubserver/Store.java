/*
 * Part of the stand-in API server (see StubServer): its state, in memory, and the JSON shapes
 * the app reads. Boards, the first users and topics come from seed.json beside this file.
 * Callers hold the lock on this object.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static final String[] REACTIONS = {"thinking_face", "thumbsup", "scream", "joy", "thumbsdown"};

    public static class Account {
        public String id, username, phone, password, bio = "", avatarUrl = "", wechatUid, weiboUid;
        public Set<String> moderates = new HashSet<>();
    }

    public static class Board {
        public String id, name;
        /** Only its moderators may start topics here. */
        public boolean restricted;
    }

    public static class Topic {
        public String id, boardId, userId, title, body, attachmentType, attachmentUrl, ts, lastReplyTs;
        public boolean closed;
        public int views;
        public Map<String, Set<String>> reactions = new HashMap<>();
        public Set<String> favoritedBy = new LinkedHashSet<>();
    }

    public static class Reply {
        public String id, topicId, userId, parentId, body, ts;
        public int floor;
        public Map<String, Set<String>> reactions = new HashMap<>();
    }

    public static class Notification {
        public String id, userId, reason, topicId, replyId, ts;
        public List<String> notifierIds = new ArrayList<>();
    }

    public static class Message {
        public String id, channel, senderId, mediaType, text, attachmentKey, width, height, ts, uniqueId;
    }

    public static class Conversation {
        public String channel;
        public List<String> members = new ArrayList<>();
    }

    /** Sends data to a Faye channel; set by StubServer. */
    public interface Publisher {
        void publish(String channel, Object data);
    }

    public Publisher publisher;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, Board> boards = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, Reply> replies = new LinkedHashMap<>();
    public final Map<String, Notification> notifications = new LinkedHashMap<>();
    public final Map<String, Conversation> conversations = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;
    private long lastMillis;

    private static class Seed {
        List<Board> boards;
        List<SeedUser> users;
        List<SeedTopic> topics;
    }

    private static class SeedUser {
        String phone_number, password, username;
        List<String> moderates = new ArrayList<>();
    }

    private static class SeedTopic {
        String board, user, title, body;
        int hours_ago;
        List<SeedReply> replies = new ArrayList<>();
    }

    private static class SeedReply {
        String user, body;
        int hours_ago;
    }

    public Store() {
        Seed seed = new Gson().fromJson(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (Board board : seed.boards) {
            boards.put(board.id, board);
        }
        for (SeedUser u : seed.users) {
            addAccount(u.phone_number, u.username, u.password).moderates.addAll(u.moderates);
        }
        long now = System.currentTimeMillis();
        for (SeedTopic t : seed.topics) {
            Topic topic = addTopic(t.board, accountByPhone(t.user).id, t.title, t.body, ts(now - t.hours_ago * 3600000L));
            for (SeedReply r : t.replies) {
                addReply(topic, accountByPhone(r.user).id, null, r.body, ts(now - r.hours_ago * 3600000L));
            }
        }
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** Seconds with milliseconds, e.g. "1500000000.123"; each call is later than the one before. */
    public String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return ts(lastMillis);
    }

    private static String ts(long millis) {
        return String.format("%d.%03d", millis / 1000, millis % 1000);
    }

    // ---- accounts ------------------------------------------------------------------------------

    public Account addAccount(String phone, String username, String password) {
        Account account = new Account();
        account.id = newId();
        account.phone = phone;
        account.username = username;
        account.password = password;
        accounts.put(account.id, account);
        return account;
    }

    public Account accountByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByName(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    public String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id);
        return token;
    }

    private static final List<String> MODERATOR_ROLES = java.util.Arrays.asList("update_topic", "destroy_topic",
            "move_topic", "update_reply", "destroy_reply", "close_topic", "open_topic");
    public static final String[] ROLES = {"read_topic", "move_topic", "create_topic", "update_topic", "destroy_topic",
            "read_reply", "create_reply", "update_reply", "destroy_reply", "update_own_topic", "destroy_own_topic",
            "update_own_reply", "destroy_own_reply", "close_topic", "open_topic"};

    /** The boards where the user has the role: moderators' roles in the boards they moderate. */
    public List<String> boardsWithRole(Account a, String role) {
        List<String> ids = new ArrayList<>();
        for (Board b : boards.values()) {
            boolean moderator = a.moderates.contains(b.id);
            if (MODERATOR_ROLES.contains(role) ? moderator : !role.equals("create_topic") || !b.restricted || moderator) {
                ids.add(b.id);
            }
        }
        return ids;
    }

    /** The Faye channels a user may subscribe to. */
    public List<String> channelsOf(Account account) {
        return Collections.singletonList("/users/" + account.id);
    }

    public Map<String, Object> userJson(Account a) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", a.id);
        json.put("username", a.username);
        json.put("avatar_url", a.avatarUrl);
        json.put("avatar", Collections.singletonMap("url", a.avatarUrl));
        return json;
    }

    /** The signed-in user's own record, as SessionResponse reads it. */
    public Map<String, Object> sessionJson(Account a, String token) {
        Map<String, Object> json = userJson(a);
        json.put("level", 1);
        json.put("level_string", "Lv1");
        json.put("bio", a.bio);
        json.put("country_code", "86");
        json.put("phone_number", a.phone == null ? "" : a.phone);
        List<String> methods = new ArrayList<>();
        if (a.phone != null) {
            methods.add("mobile");
        }
        if (a.wechatUid != null) {
            methods.add("wechat");
        }
        if (a.weiboUid != null) {
            methods.add("weibo");
        }
        json.put("login_methods", methods);
        json.put("push_id", "");
        int topicsCount = 0, repliesCount = 0;
        for (Topic t : topics.values()) {
            topicsCount += t.userId.equals(a.id) ? 1 : 0;
        }
        for (Reply r : replies.values()) {
            repliesCount += r.userId.equals(a.id) ? 1 : 0;
        }
        json.put("topics_count", topicsCount);
        json.put("replies_count", repliesCount);
        json.put("access_token", Collections.singletonMap("token", token));
        return json;
    }

    // ---- boards, topics, replies -----------------------------------------------------------------

    public Map<String, Object> boardJson(Board b) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", b.id);
        json.put("name", b.name);
        json.put("image", Collections.singletonMap("url", ""));
        int count = 0, today = 0;
        double dayAgo = System.currentTimeMillis() / 1000.0 - 86400;
        for (Topic t : topics.values()) {
            if (t.boardId.equals(b.id)) {
                count++;
                today += Double.parseDouble(t.ts) > dayAgo ? 1 : 0;
            }
        }
        json.put("topics_count", count);
        json.put("today_topics_count", today);
        return json;
    }

    public Topic addTopic(String boardId, String userId, String title, String body, String ts) {
        Topic topic = new Topic();
        topic.id = newId();
        topic.boardId = boardId;
        topic.userId = userId;
        topic.title = title;
        topic.body = body;
        topic.ts = ts;
        topic.lastReplyTs = ts;
        topics.put(topic.id, topic);
        return topic;
    }

    public Reply addReply(Topic topic, String userId, String parentId, String body, String ts) {
        Reply reply = new Reply();
        reply.id = newId();
        reply.topicId = topic.id;
        reply.userId = userId;
        reply.parentId = parentId;
        reply.body = body;
        reply.ts = ts;
        reply.floor = repliesOf(topic.id, null).size() + 1;
        replies.put(reply.id, reply);
        topic.lastReplyTs = ts;
        return reply;
    }

    /** A topic's replies (parentId null) or a reply's replies, oldest first. */
    public List<Reply> repliesOf(String topicId, String parentId) {
        List<Reply> list = new ArrayList<>();
        for (Reply r : replies.values()) {
            if (r.topicId.equals(topicId) && (parentId == null ? r.parentId == null : parentId.equals(r.parentId))) {
                list.add(r);
            }
        }
        return list;
    }

    public static Map<String, Integer> reactionsJson(Map<String, Set<String>> reactions) {
        Map<String, Integer> json = new LinkedHashMap<>();
        for (String name : REACTIONS) {
            json.put(name, reactions.containsKey(name) ? reactions.get(name).size() : 0);
        }
        return json;
    }

    public static List<String> myReactions(Map<String, Set<String>> reactions, Account viewer) {
        List<String> mine = new ArrayList<>();
        for (String name : REACTIONS) {
            if (viewer != null && reactions.containsKey(name) && reactions.get(name).contains(viewer.id)) {
                mine.add(name);
            }
        }
        return mine;
    }

    /** A topic as the app reads it (Topic, TopicDetailResponse); viewer may be null. */
    public Map<String, Object> topicJson(Topic t, Account viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", t.id);
        json.put("board_id", t.boardId);
        json.put("title", t.title);
        json.put("excerpt", t.body.length() > 80 ? t.body.substring(0, 80) : t.body);
        json.put("body", t.body);
        json.put("closed", t.closed);
        json.put("attachment_type", t.attachmentType);
        json.put("attachment_url", t.attachmentUrl);
        json.put("user", userJson(accounts.get(t.userId)));
        json.put("board", boardJson(boards.get(t.boardId)));
        json.put("ts", t.ts);
        json.put("reactions_count", reactionsJson(t.reactions));
        json.put("my_reactions", myReactions(t.reactions, viewer));
        json.put("views_count", t.views);
        json.put("replies_count", repliesOf(t.id, null).size());
        json.put("favorited", viewer != null && t.favoritedBy.contains(viewer.id));
        return json;
    }

    /** A reply as the app reads it (Replies), with its own replies and its topic. */
    public Map<String, Object> replyJson(Reply r, Account viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", r.id);
        json.put("body", r.body);
        json.put("ts", r.ts);
        json.put("parent_id", r.parentId);
        json.put("floor_no", String.valueOf(r.floor));
        json.put("user", userJson(accounts.get(r.userId)));
        json.put("reactions_count", reactionsJson(r.reactions));
        json.put("my_reaction", myReactions(r.reactions, viewer));
        List<Object> children = new ArrayList<>();
        for (Reply child : repliesOf(r.topicId, r.id)) {
            children.add(replyJson(child, viewer));
        }
        json.put("replies", children);
        json.put("replies_count", children.size());
        Topic topic = topics.get(r.topicId);
        json.put("topic", topic == null ? null : topicJson(topic, viewer));
        return json;
    }

    // ---- notifications ---------------------------------------------------------------------------

    /**
     * Tells a user that someone did something to their topic or reply, unless they did it
     * themselves, and pushes {"type": "notification"} to their channel.
     */
    public Notification addNotification(String userId, String reason, String notifierId, String topicId, String replyId) {
        if (userId.equals(notifierId)) {
            return null;
        }
        Notification n = new Notification();
        n.id = newId();
        n.userId = userId;
        n.reason = reason;
        n.topicId = topicId;
        n.replyId = replyId;
        n.ts = now();
        n.notifierIds.add(notifierId);
        notifications.put(n.id, n);
        if (publisher != null) {
            publisher.publish("/users/" + userId, Collections.singletonMap("type", "notification"));
        }
        return n;
    }

    /** Tells each user named as "@username" in a body that they were mentioned. */
    public void notifyMentions(String body, String reason, String notifierId, String topicId, String replyId) {
        for (Account a : accounts.values()) {
            if (body.contains("@" + a.username)) {
                addNotification(a.id, reason, notifierId, topicId, replyId);
            }
        }
    }
}
