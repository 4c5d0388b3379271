/*
 * POSTs to user/mobile, sending its params as a form body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class BindMobileRequest extends BaseRequest {
    public BindMobileRequest() {
        super("POST", "user/mobile");
    }
}
