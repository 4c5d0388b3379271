package com.calmevel.haidongnbaspace.network.request;

/**
 * Sends a message to a conversation; the channel goes as a param. The answer is a
 * PrivateMessageResponse holding the stored message.
 */
public class SendMessageRequest extends BaseRequest {
    public SendMessageRequest(String channel) {
        super("POST", "messages");
        addParams("channel", channel);
    }
}
