/*
 * Event-bus message holding three strings (access token, refresh token and unionid) in public
 * fields set by the constructor.
 */
package com.calmevel.haidongnbaspace.model.my;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class BindWeiboEvent implements IEvent {
    public String access_token;
    public String refresh_token;
    public String unionid;

    public BindWeiboEvent(String access_token, String refresh_token, String unionid) {
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.unionid = unionid;
    }
}
