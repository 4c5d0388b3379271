/*
 * Banner data holding a type, title, subtitle, image and a Jumpable target.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import com.calmevel.haidongnbaspace.network.response.AvatarResponse;

public class Banner {

    public String banner_type;
    public String title;
    public AvatarResponse image;
    public String subtitle;
    public Jumpable jumpable;
}
