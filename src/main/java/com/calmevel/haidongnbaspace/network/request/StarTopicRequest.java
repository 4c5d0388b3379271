/*
 * Starts a POST to a topic's favorite path to star that topic.
 */
package com.calmevel.haidongnbaspace.network.request;

public class StarTopicRequest extends BaseRequest {
    public StarTopicRequest(String topicId) {
        super("POST", "topics/" + topicId + "/favorite");
    }
}
