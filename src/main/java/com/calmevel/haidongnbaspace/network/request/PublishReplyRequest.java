/*
 * POSTs to topics/<topicId>/replies; it becomes multipart if file parts are added.
 */
package com.calmevel.haidongnbaspace.network.request;

public class PublishReplyRequest extends BaseRequest {
    public PublishReplyRequest(String topicId) {
        super("POST", "topics/" + topicId + "/replies");
    }
}
