/*
 * GETs replies/<replyId>/near, with params going in the query string.
 */
package com.calmevel.haidongnbaspace.network.request;

public class NearRepliesRequest extends BaseRequest {
    public NearRepliesRequest(String replyId) {
        super("GET", "replies/" + replyId + "/near");
    }
}
