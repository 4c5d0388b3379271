/*
 * Stand-in for okfaye's Faye client (the library is not served): a Bayeux client over an
 * okhttp-ws 3.4 WebSocketCall. It handshakes, connects, subscribes each channel (those asked for
 * before the handshake answered go out after it), sends the extension as "ext" with every
 * message, hands each pushed message's data to its channel's callback as a JSON string, and
 * disconnects. States: 1 unconnected, 2 connecting, 3 connected, 4 disconnected.
 */
package org.mariotaku.okfaye;

import com.bluelinelabs.logansquare.LoganSquare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketCall;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

public class Faye {

    public interface Callback<T> {
        void callback(T t);
    }

    public interface ErrorListener {
        void error(IOException e, int code, String reason);
    }

    private final Map<String, Callback<String>> callbacks = new ConcurrentHashMap<>();
    private volatile int state = 1;
    private volatile WebSocket socket;
    private volatile String clientId;
    private Extension extension;
    private ErrorListener errorListener;
    private int messageId;

    public static Faye create(OkHttpClient client, WebSocketCall call) {
        Faye faye = new Faye();
        faye.state = 2;
        call.enqueue(faye.listener);
        return faye;
    }

    public int getState() {
        return state;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void subscribe(String channel, Callback<String> callback) {
        callbacks.put(channel, callback);
        if (clientId != null) {
            send(meta("/meta/subscribe", "subscription", channel));
        }
    }

    public void disconnect() {
        if (socket != null && clientId != null) {
            send(meta("/meta/disconnect"));
            try {
                socket.close(1000, "disconnect");
            } catch (IOException | IllegalStateException ignored) {
            }
        }
        state = 4;
    }

    /** A message to the channel with the given extra name/value pairs, the client id and ext. */
    private JSONObject meta(String channel, Object... extra) {
        try {
            JSONObject message = new JSONObject().put("channel", channel).put("id", String.valueOf(++messageId));
            for (int i = 0; i < extra.length; i += 2) {
                message.put((String) extra[i], extra[i + 1]);
            }
            if (clientId != null) {
                message.put("clientId", clientId);
            }
            if (extension != null) {
                message.put("ext", new JSONObject(LoganSquare.serialize(extension)));
            }
            return message;
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void send(JSONObject message) {
        try {
            socket.sendMessage(RequestBody.create(WebSocket.TEXT, new JSONArray().put(message).toString()));
        } catch (IOException e) {
            fail(e, 0, e.getMessage());
        } catch (IllegalStateException e) {
            fail(new IOException(e), 0, e.getMessage());
        }
    }

    private void fail(IOException e, int code, String reason) {
        state = 4;
        if (errorListener != null) {
            errorListener.error(e, code, reason);
        }
    }

    private void receive(JSONObject message) throws JSONException {
        String channel = message.getString("channel");
        if (channel.equals("/meta/handshake") && message.optBoolean("successful")) {
            clientId = message.getString("clientId");
            // A Bayeux client sends /meta/connect again after each connect reply to keep its
            // session open. This stub sends it only once, after the handshake, and a later connect
            // reply only sets state 3.
            send(meta("/meta/connect", "connectionType", "websocket"));
            for (String subscription : callbacks.keySet()) {
                send(meta("/meta/subscribe", "subscription", subscription));
            }
        } else if (channel.equals("/meta/connect") && message.optBoolean("successful")) {
            state = 3;
        } else if (channel.startsWith("/meta/")) {
            if (!message.optBoolean("successful", true)) {
                fail(null, 0, message.optString("error"));
            }
        } else if (message.has("data") && callbacks.containsKey(channel)) {
            callbacks.get(channel).callback(message.get("data").toString());
        }
    }

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            send(meta("/meta/handshake", "version", "1.0", "supportedConnectionTypes", new JSONArray().put("websocket")));
        }

        @Override
        public void onMessage(ResponseBody body) throws IOException {
            String text = body.string();
            try {
                JSONArray messages = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
                for (int i = 0; i < messages.length(); i++) {
                    receive(messages.getJSONObject(i));
                }
            } catch (JSONException e) {
                fail(new IOException(e), 0, text);
            }
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
            state = 4;
        }

        @Override
        public void onFailure(IOException e, Response response) {
            fail(e, response == null ? 0 : response.code(), e.getMessage());
        }
    };
}
