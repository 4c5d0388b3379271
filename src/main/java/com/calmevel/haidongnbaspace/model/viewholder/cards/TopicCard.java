/*
 * Wraps one Topic as view type 1; dividerHeight stays 0, hiding dividers.
 */
package com.calmevel.haidongnbaspace.model.viewholder.cards;

import com.calmevel.haidongnbaspace.network.response.model.Topic;

public class TopicCard extends BaseCard {
    public Topic topic;

    public TopicCard(Topic topic) {
        this.type = 1;
        this.topic = topic;
    }
}
