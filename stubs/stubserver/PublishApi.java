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
            Map<String, Object> json = new LinkedHashMap<>();
            Map<String, Object> meta = new LinkedHashMap<>();
            json.put("boards", Store.page(boards, call.intParam("page", 1), call.intParam("per_page", 10), meta));
            json.put("meta", meta);
            return json;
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
    }
}
