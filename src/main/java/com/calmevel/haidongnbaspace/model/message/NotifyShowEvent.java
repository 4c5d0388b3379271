package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Asks the Messages tab to show the fragment of the given class name.
 */
public class NotifyShowEvent implements IEvent {
    public String fragmentName;

    public NotifyShowEvent(String fragmentName) {
        this.fragmentName = fragmentName;
    }
}
