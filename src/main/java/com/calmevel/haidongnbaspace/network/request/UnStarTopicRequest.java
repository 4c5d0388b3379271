/*
 * Starts a DELETE on a topic's favorite path to unstar it.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UnStarTopicRequest extends BaseRequest {
    public UnStarTopicRequest(String topicId) {
        super("DELETE", "topics/" + topicId + "/favorite");
    }
}
