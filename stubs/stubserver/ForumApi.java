/*
 * Part of the stand-in API server (see StubServer): topic detail, replies, reactions, favourites
 * and moderation.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForumApi {

    private final Store store;

    ForumApi(final StubServer server) {
        this.store = server.store;
        server.route("POST", "topics/:id/favorite", call -> {
            Store.Topic topic = topic(call);
            if (topic.favoritedBy.add(call.login().id)) {
                store.addNotification(topic.userId, "topic_favorited", call.user.id, topic.id, null);
            }
            return Collections.emptyMap();
        });
        server.route("DELETE", "topics/:id/favorite", call -> {
            topic(call).favoritedBy.remove(call.login().id);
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
            Map<String, Object> json = new LinkedHashMap<>();
            Map<String, Object> meta = new LinkedHashMap<>();
            json.put("topics", Store.page(topics, call.intParam("page", 1), call.intParam("per_page", 10), meta));
            json.put("meta", meta);
            return json;
        });
    }

    /** The topic named by the path's :id, else 404 "topic_not_found". */
    Store.Topic topic(StubServer.Call call) {
        Store.Topic topic = store.topics.get(call.param("id"));
        if (topic == null) {
            throw new StubServer.Fail(404, "topic_not_found");
        }
        return topic;
    }
}
