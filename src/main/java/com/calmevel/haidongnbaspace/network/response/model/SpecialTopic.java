/*
 * Special topic data holding an id, a name and an AvatarResponse image.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import com.calmevel.haidongnbaspace.network.response.AvatarResponse;

public class SpecialTopic {

    public String id;
    public String name;
    public AvatarResponse image;
}
