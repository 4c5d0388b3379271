/*
 * Starts a DELETE on the user's mobile path to unbind it.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UnBindMobileRequest extends BaseRequest {
    public UnBindMobileRequest() {
        super("DELETE", "user/mobile");
    }
}
