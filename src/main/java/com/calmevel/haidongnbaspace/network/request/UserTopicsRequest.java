package com.calmevel.haidongnbaspace.network.request;

/**
 * A user's topics, newest first; params "after" (a topic id) and "size".
 */
public class UserTopicsRequest extends BaseRequest {
    public UserTopicsRequest(String userId) {
        super("GET", "users/" + userId + "/topics");
    }
}
