/*
 * Holds a user's id, name, level, bio, phone fields, login methods, push id, topic and reply
 * counters, an avatar and an access Token.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Token;

import java.util.ArrayList;
import java.util.List;

public class SessionResponse extends BaseResponse {
    /**
     * Every String here defaults to an empty string, and the list, avatar and token default to new
     * objects, so none of them start null; the ints start at zero.
     */
    public String id = "";
    public String username = "";
    public String level_string = "";
    public int level ;
    public String bio = "";
    public String country_code = "";
    public String phone_number = "";
    public List<String> login_methods = new ArrayList<>();
    public String push_id = "";
    public int topics_count ;
    public int replies_count ;
    /**
     * Reuses AvatarResponse, so the nested avatar also carries its own transient base fields.
     */
    public AvatarResponse avatar = new AvatarResponse();
    public Token access_token = new Token();

    @Override
    public void permissionFilter() {
    }
}
