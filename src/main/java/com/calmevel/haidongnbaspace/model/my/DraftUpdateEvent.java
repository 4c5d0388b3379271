/*
 * Event with no fields; DraftsActivity reloads every draft when it receives one.
 */
package com.calmevel.haidongnbaspace.model.my;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class DraftUpdateEvent implements IEvent {

    public DraftUpdateEvent() {
    }
}
