/*
 * Part of the stand-in API server (see StubServer): notifications, Faye subscriptions, conversations and private messages.
 */
package stubserver;

public class ChatApi {

    private final Store store;

    ChatApi(final StubServer server) {
        this.store = server.store;
    }
}
