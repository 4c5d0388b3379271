package com.calmevel.haidongnbaspace.network.request;

/**
 * Third-party login; method 1 is WeChat, 2 is Weibo, and the params carry the credentials.
 */
public class SessionsRequest extends BaseRequest {
    public SessionsRequest(int method) {
        super("POST", "sessions");
    }
}
