/*
 * Event-bus message that pairs a chosen User with an int tag set by the sender, so subscribers can
 * tell requests apart.
 */
package com.calmevel.haidongnbaspace.model.home;

import com.calmevel.haidongnbaspace.network.response.model.User;
import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class AtChooseEvent implements IEvent {
    public User user;
    public int tag;
    public AtChooseEvent(User user,int tag){
        this.user = user;
        this.tag = tag;
    }
}
