/*
 * Serializable reply with body, timestamp, floor number, reaction counts, author, its own nested
 * replies and its topic. The static clone builds one from a PublishReplyResponse field by field.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import com.calmevel.haidongnbaspace.network.response.PublishReplyResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Replies implements Serializable {

    public String id;
    public String body;
    public String ts;
    public String parent_id;
    public String floor_no;
    /**
     * Transient, so Java serialization drops floor while floor_no is kept; clone copies both.
     */
    public transient int floor;
    public int replies_count;
    public Reactions reactions_count;
    public User user;
    public List<String> my_reaction = new ArrayList<>();
    public List<Replies> replies = new ArrayList<>();
    public Topic topic;

    /**
     * Copies references, not contents: the result shares the user, topic, reactions_count,
     * my_reaction and replies objects with r, so changing one of those lists shows on both. If r
     * holds a null list, it overwrites the empty-list default with null.
     */
    public static Replies clone(PublishReplyResponse r) {
        Replies replies = new Replies();
        replies.id = r.id;
        replies.body = r.body;
        replies.ts = r.ts;
        replies.parent_id = r.parent_id;
        replies.replies_count = r.replies_count;
        replies.reactions_count = r.reactions_count;
        replies.user = r.user;
        replies.my_reaction = r.my_reaction;
        replies.replies = r.replies;
        replies.topic = r.topic;
        replies.floor = r.floor;
        replies.floor_no = r.floor_no;
        return replies;
    }
}
