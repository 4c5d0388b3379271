/*
 * Empty marker event; PrivateLetterFragment may scroll its list to position 0 when it arrives.
 */
package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class SmoothPrivateLetterEvent implements IEvent {
    public SmoothPrivateLetterEvent() {
    }
}
