/*
 * POSTs to passwords/reset; its params go as a form body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class ResetPwdRequest extends BaseRequest {
    public ResetPwdRequest() {
        super("POST", "passwords/reset");
    }
}
