/*
 * Posted by FavTopicAdapter after a favorite is deleted; carries that topic's id.
 */
package com.calmevel.haidongnbaspace.model.my;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class DeleteFavTopicEvent implements IEvent{
    public String topicId;

    public DeleteFavTopicEvent(String topic_id) {
        topicId = topic_id;
    }
}
