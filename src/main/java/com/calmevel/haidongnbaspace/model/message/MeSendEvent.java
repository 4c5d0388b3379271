/*
 * IEvent that bundles a text and an Attachment, both set by the constructor and left public and
 * mutable, for posting through the EventBus.
 */
package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.network.response.model.Attachment;
import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class MeSendEvent implements IEvent {

    public String text;
    public Attachment attachment;

    public MeSendEvent(String text, Attachment attachment) {
        this.text = text;
        this.attachment = attachment;
    }
}
