/*
 * POSTs to topics/<topicId>/open, the counterpart of the close path.
 */
package com.calmevel.haidongnbaspace.network.request;

public class OpenTopicRequest extends BaseRequest {
    public OpenTopicRequest(String topicId) {
        super("POST", "topics/" + topicId + "/open");
    }
}
