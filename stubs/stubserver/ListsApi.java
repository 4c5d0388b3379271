/*
 * Part of the stand-in API server (see StubServer): the topic lists by order, and search of
 * topics and users.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListsApi {

    private final Store store;

    ListsApi(final StubServer server) {
        this.store = server.store;
        // type: popular_discussed (most replies, then newest), newest, or last_replied (latest reply,
        // or creation when none, then newest).
        server.route("GET", "topics", call -> {
            String type = call.require("type");
            Comparator<Store.Topic> newest = Comparator.comparing((Store.Topic t) -> Double.parseDouble(t.ts)).reversed();
            Comparator<Store.Topic> order;
            if (type.equals("popular_discussed")) {
                order = Comparator.comparing((Store.Topic t) -> store.repliesOf(t.id, null).size()).reversed().thenComparing(newest);
            } else if (type.equals("newest")) {
                order = newest;
            } else if (type.equals("last_replied")) {
                order = Comparator.comparing((Store.Topic t) -> Double.parseDouble(t.lastReplyTs)).reversed().thenComparing(newest);
            } else {
                throw new StubServer.Fail(422, "invalid_params");
            }
            List<Store.Topic> sorted = new ArrayList<>(store.topics.values());
            sorted.sort(order);
            List<Object> topics = new ArrayList<>();
            for (Store.Topic t : sorted) {
                topics.add(store.topicJson(t, call.user));
            }
            return call.page("topics", topics);
        });
        // q matches a title or body (topics) or a user name, case-insensitively; newest first.
        server.route("GET", "search/topics", call -> {
            String q = call.require("q").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Store.Topic t : store.topics.values()) {
                if (t.title.toLowerCase().contains(q) || t.body.toLowerCase().contains(q)) {
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", t.id);
                    json.put("title", t.title);
                    json.put("replies_count", store.repliesOf(t.id, null).size());
                    json.put("ts", t.ts);
                    json.put("body", t.body);
                    found.add(0, json);
                }
            }
            return call.page("topics", found);
        });
        server.route("GET", "search/users", call -> {
            String q = call.require("q").toLowerCase();
            List<Object> found = new ArrayList<>();
            for (Store.Account a : store.accounts.values()) {
                if (a.username.toLowerCase().contains(q)) {
                    found.add(store.userJson(a));
                }
            }
            return call.page("users", found);
        });
    }
}
