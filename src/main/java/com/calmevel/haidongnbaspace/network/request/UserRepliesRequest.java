package com.calmevel.haidongnbaspace.network.request;

/**
 * A user's replies, newest first; params "after" (a reply id) and "size".
 */
public class UserRepliesRequest extends BaseRequest {
    public UserRepliesRequest(String userId) {
        super("GET", "users/" + userId + "/replies");
    }
}
