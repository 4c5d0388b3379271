/*
 * Event carrying a downloaded video's file path; PrivateLetterVideoActivity plays the file it
 * names.
 */
package com.calmevel.haidongnbaspace.model.message;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class VideoLoadEvent implements IEvent {
    public String path;

    public VideoLoadEvent(String path) {
        this.path = path;
    }
}
