package com.calmevel.haidongnbaspace.network.request;

/**
 * The WeChat user of a token (WXUserInfoResponse), on WeChat's server.
 */
public class WXUserInfoRequest extends BaseRequest {
    public WXUserInfoRequest() {
        super("GET", "https://api.weixin.qq.com/sns/userinfo");
    }
}
