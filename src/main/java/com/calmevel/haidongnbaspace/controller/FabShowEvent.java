/*
 * Event carrying a single isShow flag, sent through the app's IEvent event bus.
 */
package com.calmevel.haidongnbaspace.controller;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class FabShowEvent implements IEvent {
    public boolean isShow;
    public FabShowEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
