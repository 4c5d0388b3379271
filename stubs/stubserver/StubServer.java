/*
 * Stand-in for the app's API server, which can't be had: a small HTTP server on this machine
 * (okhttp's MockWebServer serves the sockets) that does the work in memory (see Store and the
 * *Api classes), plus the Faye endpoint at /faye that pushes data to subscribed channels.
 * Started by the README's start command and, on a free port, by the tests.
 *   java stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.ws.WebSocket;
import okhttp3.ws.WebSocketListener;
import okio.Buffer;

public class StubServer extends Dispatcher {

    /** Answers a request; returns the object to send as JSON, or throws Fail. */
    public interface Handler {
        Object handle(Call call);
    }

    /** An error answer: HTTP status and the body {"code": code}. */
    public static class Fail extends RuntimeException {
        final int status;
        final String code;

        public Fail(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: its params (query, form or multipart fields, path variables), files and user. */
    public class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public Store.Account user;
        public String token;

        public String param(String name) {
            return params.get(name);
        }

        /** A param that must be present and non-empty, else 422 "invalid_params". */
        public String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Fail(422, "invalid_params");
            }
            return value;
        }

        public int intParam(String name, int def) {
            String value = params.get(name);
            return value == null ? def : Integer.parseInt(value);
        }

        /**
         * {name: the items of the page the params page and per_page (default 1 and 10) ask for,
         * meta: {more: whether more follow}}.
         */
        public Map<String, Object> page(String name, List<?> all) {
            int perPage = intParam("per_page", 10);
            int from = Math.min(Math.max(intParam("page", 1) - 1, 0) * perPage, all.size());
            int to = Math.min(from + perPage, all.size());
            Map<String, Object> json = new java.util.LinkedHashMap<>();
            json.put(name, all.subList(from, to));
            json.put("meta", java.util.Collections.singletonMap("more", to < all.size()));
            return json;
        }

        /** The signed-in user, else 401 "unauthorized". */
        public Store.Account login() {
            if (user == null) {
                throw new Fail(401, "unauthorized");
            }
            return user;
        }

        /** The topic named by the path's :id, else 404 "topic_not_found". */
        public Store.Topic topic() {
            Store.Topic topic = store.topics.get(param("id"));
            if (topic == null) {
                throw new Fail(404, "topic_not_found");
            }
            return topic;
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segments = path.split("/");
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    private final MockWebServer web = new MockWebServer();
    private final Gson gson = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private final List<FayeClient> fayeClients = new CopyOnWriteArrayList<>();

    public StubServer() {
        store.publisher = this::publish;
        new AccountsApi(this);
        new ListsApi(this);
        new ForumApi(this);
        new PublishApi(this);
        new ChatApi(this);
        web.setDispatcher(this);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        log("listening on http://localhost:" + server.getPort());
    }

    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    /** Starts on the port, 0 for a free one. */
    public void start(int port) throws IOException {
        web.start(InetAddress.getByName("localhost"), port);
    }

    public int getPort() {
        return web.getPort();
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** Registers a handler for "METHOD path" under /v1/; a ":name" segment binds a path variable. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The address of a file this server keeps, such as an avatar. */
    public String fileUrl(String name) {
        return "http://localhost:" + getPort() + "/files/" + name;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = request.getPath();
        if (target.equals("/faye")) {
            return new MockResponse().withWebSocketUpgrade(new FayeClient());
        }
        synchronized (store) {
            try {
                if (target.startsWith("/files/")) {
                    byte[] bytes = store.files.get(target.substring("/files/".length()).split("\\?")[0]);
                    if (bytes == null) {
                        throw new Fail(404, "not_found");
                    }
                    return new MockResponse().setBody(new Buffer().write(bytes));
                }
                return answer(200, handle(request, target));
            } catch (Fail f) {
                return answer(f.status, java.util.Collections.singletonMap("code", f.code));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return answer(500, java.util.Collections.singletonMap("code", "server_error"));
            }
        }
    }

    private MockResponse answer(int status, Object body) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Date", format.format(new Date()))
                .setBody(gson.toJson(body));
    }

    private Object handle(RecordedRequest request, String target) {
        String[] pathAndQuery = target.split("\\?", 2);
        if (!pathAndQuery[0].startsWith("/v1/")) {
            throw new Fail(404, "not_found");
        }
        log(request.getMethod() + " " + pathAndQuery[0]);
        String[] segments = pathAndQuery[0].substring("/v1/".length()).split("/");
        Call call = new Call();
        if (pathAndQuery.length > 1) {
            parseForm(pathAndQuery[1], call.params);
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.getBody().readUtf8(), call.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request.getBody().readByteArray(), type.substring(type.indexOf("boundary=") + 9), call);
        }
        String auth = request.getHeader("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            call.token = auth.substring(7);
            call.user = store.accountByToken(call.token);
        }
        Route best = null;
        int bestVars = Integer.MAX_VALUE;
        for (Route route : routes) {
            int vars = match(route, request.getMethod(), segments);
            if (vars >= 0 && vars < bestVars) {
                best = route;
                bestVars = vars;
            }
        }
        if (best == null) {
            throw new Fail(404, "not_found");
        }
        for (int i = 0; i < segments.length; i++) {
            if (best.segments[i].startsWith(":")) {
                call.params.put(best.segments[i].substring(1), segments[i]);
            }
        }
        return best.handler.handle(call);
    }

    /** The number of path variables the route binds, or -1 when it doesn't match. */
    private static int match(Route route, String method, String[] segments) {
        if (!route.method.equals(method) || route.segments.length != segments.length) {
            return -1;
        }
        int vars = 0;
        for (int i = 0; i < segments.length; i++) {
            if (route.segments[i].startsWith(":")) {
                vars++;
            } else if (!route.segments[i].equals(segments[i])) {
                return -1;
            }
        }
        return vars;
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Splits a multipart body: parts with a filename go to files, the others to params. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                call.files.put(name, content);
            } else {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- Faye ---------------------------------------------------------------------------------

    /** Sends data to every Faye client subscribed to the channel. */
    public void publish(String channel, Object data) {
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.add("data", gson.toJsonTree(data));
        JsonArray batch = new JsonArray();
        batch.add(message);
        for (FayeClient client : fayeClients) {
            if (client.subscriptions.contains(channel)) {
                client.send(batch);
            }
        }
    }

    /**
     * One Faye connection: handshake gives it a client id; a subscription is granted when the
     * ext's access_token belongs to a user whose channels (Store.channelsOf) include it.
     */
    private class FayeClient implements WebSocketListener {
        final List<String> subscriptions = new CopyOnWriteArrayList<>();
        WebSocket socket;
        String clientId;

        synchronized void send(JsonElement json) {
            try {
                socket.sendMessage(RequestBody.create(WebSocket.TEXT, json.toString()));
            } catch (IOException | IllegalStateException e) {
                fayeClients.remove(this);
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            fayeClients.add(this);
        }

        @Override
        public void onMessage(ResponseBody body) throws IOException {
            JsonElement json = JsonParser.parseString(body.string());
            JsonArray replies = new JsonArray();
            for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : single(json)) {
                replies.add(reply(element.getAsJsonObject()));
            }
            send(replies);
        }

        private JsonArray single(JsonElement json) {
            JsonArray array = new JsonArray();
            array.add(json);
            return array;
        }

        private JsonObject reply(JsonObject message) {
            String channel = message.get("channel").getAsString();
            JsonObject reply = new JsonObject();
            reply.addProperty("channel", channel);
            if (message.has("id")) {
                reply.add("id", message.get("id"));
            }
            boolean successful = true;
            if (channel.equals("/meta/handshake")) {
                clientId = UUID.randomUUID().toString();
                reply.addProperty("version", "1.0");
                JsonArray types = new JsonArray();
                types.add("websocket");
                reply.add("supportedConnectionTypes", types);
            } else if (!message.has("clientId") || !message.get("clientId").getAsString().equals(clientId)) {
                successful = false;
                reply.addProperty("error", "401::Unknown client");
            } else if (channel.equals("/meta/subscribe")) {
                String subscription = message.get("subscription").getAsString();
                reply.addProperty("subscription", subscription);
                String token = message.has("ext") && message.getAsJsonObject("ext").has("access_token")
                        ? message.getAsJsonObject("ext").get("access_token").getAsString() : null;
                synchronized (store) {
                    Store.Account user = token == null ? null : store.accountByToken(token);
                    successful = user != null && store.channelsOf(user).contains(subscription);
                }
                if (successful) {
                    subscriptions.add(subscription);
                } else {
                    reply.addProperty("error", "403::Forbidden channel");
                }
            } else if (channel.equals("/meta/disconnect")) {
                fayeClients.remove(this);
            }
            reply.addProperty("clientId", clientId);
            reply.addProperty("successful", successful);
            return reply;
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
            fayeClients.remove(this);
        }

        @Override
        public void onFailure(IOException e, Response response) {
            fayeClients.remove(this);
        }
    }
}
