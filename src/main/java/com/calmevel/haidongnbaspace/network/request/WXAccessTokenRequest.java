package com.calmevel.haidongnbaspace.network.request;

/**
 * Exchanges a WeChat authorisation code for a token (WXAccessTokenResponse), on WeChat's server.
 */
public class WXAccessTokenRequest extends BaseRequest {
    public WXAccessTokenRequest() {
        super("GET", "https://api.weixin.qq.com/sns/oauth2/access_token");
    }
}
