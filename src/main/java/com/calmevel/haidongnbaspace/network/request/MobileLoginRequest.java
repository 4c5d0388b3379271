/*
 * POSTs to sessions/mobile; its params go as a form body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class MobileLoginRequest extends BaseRequest {
    public MobileLoginRequest() {
        super("POST", "sessions/mobile");
    }
}
