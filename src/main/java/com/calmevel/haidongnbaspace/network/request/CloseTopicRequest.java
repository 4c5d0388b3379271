/*
 * POSTs to topics/<topicId>/close, with the id placed in the path.
 */
package com.calmevel.haidongnbaspace.network.request;

public class CloseTopicRequest extends BaseRequest {
    public CloseTopicRequest(String topicId) {
        super("POST", "topics/" + topicId + "/close");
    }
}
