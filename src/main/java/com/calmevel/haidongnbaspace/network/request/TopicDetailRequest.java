/*
 * Starts a GET of one topic's detail, addressed by its id.
 */
package com.calmevel.haidongnbaspace.network.request;

public class TopicDetailRequest extends BaseRequest {
    public TopicDetailRequest(String topicId) {
        super("GET", "topics/" + topicId);
    }
}
