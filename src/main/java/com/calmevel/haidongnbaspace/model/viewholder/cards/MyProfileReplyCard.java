/*
 * Wraps one Replies entry as view type 31; dividerHeight stays 0, hiding dividers.
 */
package com.calmevel.haidongnbaspace.model.viewholder.cards;

import com.calmevel.haidongnbaspace.network.response.model.Replies;

public class MyProfileReplyCard extends BaseCard {
    public Replies replies;

    public MyProfileReplyCard(Replies replies) {
        this.type = 31;
        this.replies = replies;
    }
}
