/*
 * PUTs to user/mobile; params go as a form, not the query.
 */
package com.calmevel.haidongnbaspace.network.request;

public class ChangePhoneNumberRequest extends BaseRequest {
    public ChangePhoneNumberRequest() {
        super("PUT", "user/mobile");
    }
}
