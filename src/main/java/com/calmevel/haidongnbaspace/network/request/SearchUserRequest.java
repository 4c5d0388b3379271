/*
 * GETs search/users; params go as URL query parameters.
 */
package com.calmevel.haidongnbaspace.network.request;

public class SearchUserRequest extends BaseRequest {
    public SearchUserRequest() {
        super("GET", "search/users");
    }
}
