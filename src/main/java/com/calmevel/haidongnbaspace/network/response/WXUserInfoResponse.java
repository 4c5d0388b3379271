/*
 * Holds a user profile as strings, including sex, plus errcode and errmsg.
 */
package com.calmevel.haidongnbaspace.network.response;

import java.util.List;

public class WXUserInfoResponse extends BaseResponse {

    public String openid;
    public String nickname;
    public String sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;
    /**
     * A raw List with no element type, so reading its items needs a cast.
     */
    public List privilege;
    public String errcode;
    public String errmsg;

    @Override
    public void permissionFilter() {

    }
}
