package com.calmevel.haidongnbaspace.controller;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Event whose isShow flag says whether search is opened or closed.
 */
public class SearchShowEvent implements IEvent {
    public boolean isShow;
    public SearchShowEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
