package com.calmevel.haidongnbaspace.model.my;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Marker event with no fields. Its type alone is the message.
 */
public class SessionEvent implements IEvent {
}
