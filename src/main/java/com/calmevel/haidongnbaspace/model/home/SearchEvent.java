package com.calmevel.haidongnbaspace.model.home;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Posted by SearchToolbar with the text the user asks to search for.
 */
public class SearchEvent implements IEvent {
    public String text;

    public SearchEvent(String text) {
        this.text = text;
    }
}
