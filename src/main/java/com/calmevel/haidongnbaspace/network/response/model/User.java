/*
 * Serializable user data: id, username, an avatar url string and an AvatarResponse avatar.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import com.calmevel.haidongnbaspace.network.response.AvatarResponse;

import java.io.Serializable;

public class User implements Serializable {

    public String id;
    public String username;
    public String avatar_url;
    public AvatarResponse avatar;
}
