package com.calmevel.haidongnbaspace.controller;

import com.calmevel.haidongnbaspace.model.viewholder.cards.TopicCard;

/**
 * Click callbacks of list rows.
 */
public interface OnRvItemClickListener {
    void onTopicCardClick(TopicCard card);
}
