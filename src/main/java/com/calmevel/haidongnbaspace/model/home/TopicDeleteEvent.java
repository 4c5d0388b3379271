package com.calmevel.haidongnbaspace.model.home;

import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Posted after a topic is deleted, carrying the topic.
 */
public class TopicDeleteEvent implements IEvent {
    public TopicDetailResponse topic;

    public TopicDeleteEvent(TopicDetailResponse topic) {
        this.topic = topic;
    }
}
