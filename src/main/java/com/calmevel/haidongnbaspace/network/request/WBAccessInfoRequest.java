package com.calmevel.haidongnbaspace.network.request;

/**
 * The Weibo user of a token (WBAccessInfoResponse), on Weibo's server.
 */
public class WBAccessInfoRequest extends BaseRequest {
    public WBAccessInfoRequest() {
        super("GET", "https://api.weibo.com/2/users/show.json");
    }
}
