/*
 * DELETEs topics/<topicId>, sending params in the query and no body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class DeleteTopicRequest extends BaseRequest {
    public DeleteTopicRequest(String topicId) {
        super("DELETE", "topics/" + topicId);
    }
}
