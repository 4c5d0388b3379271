/*
 * Describes a reply: its text, author, timestamp, reaction counts, parent topic and nested
 * replies. The two lists start empty and the other reference fields start null.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Reactions;
import com.calmevel.haidongnbaspace.network.response.model.Replies;
import com.calmevel.haidongnbaspace.network.response.model.Topic;
import com.calmevel.haidongnbaspace.network.response.model.User;

import java.util.ArrayList;
import java.util.List;

public class PublishReplyResponse extends BaseResponse {
    public String id;
    public String body;
    public User user;
    public String ts;
    public Reactions reactions_count;
    public List<String> my_reaction = new ArrayList<>();
    public Topic topic;
    public int replies_count;
    public List<Replies> replies = new ArrayList<>();
    public String parent_id;
    public String floor_no;

    /**
     * Transient, so Java serialization skips it; unlike the string floor_no it is an int, and this
     * class does not derive it from floor_no.
     */
    public transient int floor;
    @Override
    public void permissionFilter() {

    }
}
