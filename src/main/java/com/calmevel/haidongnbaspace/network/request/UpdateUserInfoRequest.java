/*
 * Starts a PUT to the user path to update the current user.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UpdateUserInfoRequest extends BaseRequest {
    public UpdateUserInfoRequest() {
        super("PUT", "user");
    }
}
