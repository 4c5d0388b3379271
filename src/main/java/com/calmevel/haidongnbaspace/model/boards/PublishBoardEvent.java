package com.calmevel.haidongnbaspace.model.boards;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Posted by the editor whenever the content becomes publishable or stops being so.
 */
public class PublishBoardEvent implements IEvent {
    public boolean ready;

    public PublishBoardEvent(boolean ready) {
        this.ready = ready;
    }
}
