/*
 * POSTs to topics/<topicId>/reactions, sending params as a form body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class ReactionTopicRequest extends BaseRequest {
    public ReactionTopicRequest(String topicId) {
        super("POST", "topics/" + topicId + "/reactions");
    }
}
