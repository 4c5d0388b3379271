/*
 * Event carrying a SwipeRefreshLayout over the event bus, so a subscriber can reach that refresh
 * view.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.support.v4.widget.SwipeRefreshLayout;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class ReLoadPrivateLetterEvent implements IEvent {
    public SwipeRefreshLayout layout;

    public ReLoadPrivateLetterEvent(SwipeRefreshLayout layout) {
        this.layout = layout;
    }
}
