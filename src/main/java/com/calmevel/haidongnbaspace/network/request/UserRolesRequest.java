/*
 * Starts a GET of the current user's roles path, with no arguments.
 */
package com.calmevel.haidongnbaspace.network.request;

public class UserRolesRequest extends BaseRequest {
    public UserRolesRequest() {
        super("GET", "user/roles");
    }
}
