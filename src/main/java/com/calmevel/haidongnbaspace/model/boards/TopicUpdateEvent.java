/*
 * Carries a TopicDetailResponse through the app's event bus, so subscribers receive an updated
 * topic's details as one message.
 */
package com.calmevel.haidongnbaspace.model.boards;

import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class TopicUpdateEvent implements IEvent {
    public TopicDetailResponse response;
    public TopicUpdateEvent(TopicDetailResponse response) {
        this.response = response;
    }
}
