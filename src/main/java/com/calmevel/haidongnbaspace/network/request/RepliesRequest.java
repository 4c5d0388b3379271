/*
 * GETs topics/<topicId>/replies, the same path PublishReplyRequest POSTs to.
 */
package com.calmevel.haidongnbaspace.network.request;

public class RepliesRequest extends BaseRequest {
    public RepliesRequest(String topicId) {
        super("GET", "topics/" + topicId + "/replies");
    }
}
