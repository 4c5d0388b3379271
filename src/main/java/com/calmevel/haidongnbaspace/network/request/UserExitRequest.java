/*
 * Starts a DELETE on the sessions path to end the session.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UserExitRequest extends BaseRequest {
    public UserExitRequest() {
        super("DELETE", "sessions");
    }
}
