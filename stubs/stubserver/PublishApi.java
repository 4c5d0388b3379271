/*
 * Part of the stand-in API server (see StubServer): boards, object-store credentials, publishing
 * and editing topics.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class PublishApi {

    private final Store store;

    PublishApi(final StubServer server) {
        this.store = server.store;
        server.route("GET", "boards", call -> {
            List<Object> boards = new ArrayList<>();
            for (Store.Board b : store.boards.values()) {
                boards.add(store.boardJson(b));
            }
            return call.page("boards", boards);
        });
        // Credentials for the object store (stubs' OSSClient, a folder on this machine), an hour long.
        server.route("GET", "aliyun_sts_token", call -> {
            call.login();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("security_token", UUID.randomUUID().toString());
            json.put("expiration", format.format(new Date(System.currentTimeMillis() + 3600000)));
            json.put("session_name", "space");
            json.put("access_key_id", UUID.randomUUID().toString());
            json.put("access_key_secret", UUID.randomUUID().toString());
            json.put("oss_dir_name", "space");
            json.put("oss_area", "local");
            json.put("oss_bucket_name", "space");
            return json;
        });
        // A new topic, where the user has create_topic (a restricted board: its moderators only);
        // the users it @-mentions are told.
        server.route("POST", "boards/:id/topics", call -> {
            Store.Account user = call.login();
            if (!store.boardsWithRole(user, "create_topic").contains(call.param("id"))) {
                throw new StubServer.Fail(403, "no_create_topic");
            }
            Store.Topic topic = store.addTopic(call.param("id"), user.id, title(call), body(call), store.now());
            topic.attachmentType = call.param("attachment_type");
            topic.attachmentUrl = call.param("attachment_url");
            store.notifyMentions(topic.body, "mentioned_in_topic", user.id, topic.id, null);
            return store.topicJson(topic, user);
        });
        // An edit, by its owner (update_own_topic) or a moderator (update_topic) of its board.
        server.route("PUT", "topics/:id", call -> {
            Store.Account user = call.login();
            Store.Topic topic = call.topic();
            boolean own = topic.userId.equals(user.id) && store.boardsWithRole(user, "update_own_topic").contains(topic.boardId);
            if (!own && !store.boardsWithRole(user, "update_topic").contains(topic.boardId)) {
                throw new StubServer.Fail(403, "no_update_topic");
            }
            topic.title = title(call);
            topic.body = body(call);
            topic.attachmentType = call.param("attachment_type");
            topic.attachmentUrl = call.param("attachment_url");
            return store.topicJson(topic, user);
        });
    }

    private static String title(StubServer.Call call) {
        String title = call.param("title") == null ? "" : call.param("title").trim();
        if (title.length() < 4) {
            throw new StubServer.Fail(422, "title_too_short");
        }
        return title;
    }

    private static String body(StubServer.Call call) {
        if (call.param("body") == null || call.param("body").trim().isEmpty()) {
            throw new StubServer.Fail(422, "empty_body");
        }
        return call.param("body");
    }
}
