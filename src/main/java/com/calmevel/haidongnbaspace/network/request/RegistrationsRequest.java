package com.calmevel.haidongnbaspace.network.request;

/**
 * method: 0 registers by phone, 1 by WeChat, 2 by Weibo; the params carry the credentials.
 */
public class RegistrationsRequest extends BaseRequest {
    public RegistrationsRequest(int method) {
        super("POST", "registrations");
    }
}
