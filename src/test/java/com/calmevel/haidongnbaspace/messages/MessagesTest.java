package com.calmevel.haidongnbaspace.messages;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.calmevel.haidongnbaspace.AppTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.Store;

/** Helpers of the messages tests: another user's HTTP calls, a fragment host, the clock. */
abstract class MessagesTest extends AppTest {

    /** A plain activity to host the message tab's fragments, as HomeActivity does. */
    public static class Host extends AppCompatActivity {
    }

    protected Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Calls the stub server as the user: params are name, value pairs (a form for POST). */
    protected JsonObject call(Store.Account user, String method, String path, String... params) throws Exception {
        String token;
        synchronized (server.store) {
            token = server.store.newToken(user);
        }
        StringBuilder query = new StringBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(java.net.URLEncoder.encode(params[i + 1], "UTF-8"));
            form.add(params[i], params[i + 1]);
        }
        Request.Builder request = new Request.Builder().header("Authorization", "Bearer " + token);
        String url = "http://localhost:" + server.getPort() + "/v1/" + path;
        request = method.equals("POST") ? request.url(url).post(form.build()) : request.url(url + query).method(method, null);
        return JsonParser.parseString(new OkHttpClient().newCall(request.build()).execute().body().string()).getAsJsonObject();
    }

    /** The channel of the conversation that user opens with partner. */
    protected String conversation(Store.Account user, Store.Account partner) throws Exception {
        return call(user, "POST", "conversations", "user_id", partner.id).getAsJsonArray("conversations")
                .get(0).getAsJsonObject().get("channel").getAsString();
    }

    protected JsonObject say(Store.Account user, String channel, String text) throws Exception {
        return call(user, "POST", "messages", "channel", channel, "media_type", "text", "text", text, "unique_id", text);
    }

    /** A small real JPEG file. */
    protected static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Where the object store keeps an object under the stub server's credentials. */
    protected static File ossObject(String key) {
        return new File(System.getProperty("oss.root"), "space/space/" + key);
    }

    /** Runs the main looper with the clock moving on, for the screens' delayed work. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the app's Faye connection has subscribed to the user's channel. */
    protected void waitSubscribed(Store.Account user) throws Exception {
        waitFor(() -> {
            for (Object client : (List<?>) get(server, "fayeClients")) {
                if (((List<?>) get(client, "subscriptions")).contains("/users/" + user.id)) {
                    return true;
                }
            }
            return false;
        });
    }
}
