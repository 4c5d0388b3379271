/*
 * GETs the user resource, with the session token attached when one is stored.
 */
package com.calmevel.haidongnbaspace.network.request;

public class GetUserInfoRequest extends BaseRequest {
    public GetUserInfoRequest() {
        super("GET", "user");
    }
}
