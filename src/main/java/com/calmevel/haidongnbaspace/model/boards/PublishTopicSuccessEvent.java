package com.calmevel.haidongnbaspace.model.boards;

import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Posted after a new topic is published, carrying it.
 */
public class PublishTopicSuccessEvent implements IEvent {
    public TopicDetailResponse response;

    public PublishTopicSuccessEvent(TopicDetailResponse response) {
        this.response = response;
    }
}
