/*
 * Event carrying the result of a third-party login: an int method code, access and refresh tokens,
 * a union id, a nickname and a header URL, all set by the constructor.
 */
package com.calmevel.haidongnbaspace.model.my;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class ThirdPartyLoginEvent implements IEvent {

    public int method;
    public String access_token;
    public String refresh_token;
    public String unionid;
    /**
     * nickname and headerUrl have package access, unlike the public fields above.
     */
    String nickname;
    String headerUrl;

    public ThirdPartyLoginEvent(int method, String access_token, String refresh_token, String unionid, String nickname, String headerUrl) {
        this.method = method;
        this.access_token = access_token;
        this.refresh_token = refresh_token;
        this.unionid = unionid;
        this.nickname = nickname;
        this.headerUrl = headerUrl;
    }
}
