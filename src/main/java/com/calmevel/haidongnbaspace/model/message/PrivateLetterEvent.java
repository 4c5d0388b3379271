/*
 * Carries a chat message and its channel over the event bus; PrivateLetterFragment shows it only
 * when the channel matches its own.
 */
package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class PrivateLetterEvent implements IEvent {
    public String channel;
    public ConversationMessage message;

    public PrivateLetterEvent(String channel, ConversationMessage message) {
        this.channel = channel;
        this.message = message;
    }
}
