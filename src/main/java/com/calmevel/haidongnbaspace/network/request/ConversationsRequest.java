/*
 * GETs the conversations list, sending params as query parameters.
 */
package com.calmevel.haidongnbaspace.network.request;

public class ConversationsRequest extends BaseRequest {
    public ConversationsRequest() {
        super("GET", "conversations");
    }
}
