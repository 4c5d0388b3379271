/*
 * Serializable board data with an id, name, image and two topic counts. The four transient flags
 * read, create, update and delete are left out of Java serialization, so a deserialized Board has
 * them all false.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import com.calmevel.haidongnbaspace.network.response.AvatarResponse;

import java.io.Serializable;

public class Board implements Serializable {

    public String id;
    public String name;
    public AvatarResponse image;
    public int topics_count;
    public int today_topics_count;
    public transient boolean read;
    public transient boolean create;
    public transient boolean update;
    public transient boolean delete;
}
