package com.calmevel.haidongnbaspace.messages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.calmevel.haidongnbaspace.AppTest;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

    /** The chat screen of the channel, opened as a conversation row opens it. */
    protected PrivateLetterActivity open(String channel, String readTs) {
        Intent intent = new Intent().putExtra("intent_pl_username", "篮球少年").putExtra("intent_pl_channel", channel)
                .putExtra("intent_pl_read_ts", readTs);
        PrivateLetterActivity activity = Robolectric.buildActivity(PrivateLetterActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Calls the stub server as the user, with name, value pairs as params. */
    protected JsonObject call(Store.Account user, String method, String path, String... params) throws Exception {
        HttpUrl.Builder url = HttpUrl.parse("http://localhost:" + server.getPort() + "/v1/" + path).newBuilder();
        for (int i = 0; i < params.length; i += 2) {
            url.addQueryParameter(params[i], params[i + 1]);
        }
        String token;
        synchronized (server.store) {
            token = server.store.newToken(user);
        }
        Request request = new Request.Builder().url(url.build()).header("Authorization", "Bearer " + token)
                .method(method, method.equals("GET") ? null : RequestBody.create(null, new byte[0])).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** A seeded user by the last digit of the phone number. */
    protected Store.Account user(int n) {
        return server.store.accountByPhone("1380000000" + n);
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
