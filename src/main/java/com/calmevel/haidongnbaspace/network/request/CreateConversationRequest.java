/*
 * POSTs to conversations, sending its params as a form body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class CreateConversationRequest extends BaseRequest {
    public CreateConversationRequest() {
        super("POST", "conversations");
    }
}
