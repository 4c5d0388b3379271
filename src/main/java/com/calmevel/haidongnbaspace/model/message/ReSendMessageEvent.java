/*
 * Event that carries one ConversationMessage over the event bus; it holds no other state.
 */
package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class ReSendMessageEvent implements IEvent {
    public ConversationMessage message;

    public ReSendMessageEvent(ConversationMessage message) {
        this.message = message;
    }
}
