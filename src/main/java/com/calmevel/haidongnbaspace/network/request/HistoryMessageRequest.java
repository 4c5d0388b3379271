package com.calmevel.haidongnbaspace.network.request;

/**
 * A page of a conversation's messages, newest first; the channel goes as a param.
 */
public class HistoryMessageRequest extends BaseRequest {
    public HistoryMessageRequest(String channel) {
        super("GET", "messages");
        addParams("channel", channel);
    }
}
