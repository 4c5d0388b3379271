/*
 * Holds access and refresh token fields, openid, scope and unionid, plus errcode and errmsg, all
 * as strings, including expires_in.
 */
package com.calmevel.haidongnbaspace.network.response;

public class WXAccessTokenResponse extends BaseResponse {

    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    public String errcode;
    public String errmsg;

    @Override
    public void permissionFilter() {

    }
}
