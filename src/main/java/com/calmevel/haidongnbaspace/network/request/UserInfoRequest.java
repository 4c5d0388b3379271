package com.calmevel.haidongnbaspace.network.request;

/**
 * A user's public record (SessionResponse without token).
 */
public class UserInfoRequest extends BaseRequest {
    public UserInfoRequest(String userId) {
        super("GET", "users/" + userId);
    }
}
