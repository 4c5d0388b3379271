/*
 * Starts a PUT to one topic's path, addressed by id, to update it.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UpdateTopicRequest extends BaseRequest {
    public UpdateTopicRequest(String topicId) {
        super("PUT", "topics/" + topicId);
    }
}
