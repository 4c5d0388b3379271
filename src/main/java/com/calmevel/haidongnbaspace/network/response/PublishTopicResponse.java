/*
 * Describes a topic: title, excerpt, body, attachment type and url, author, board, timestamp,
 * reaction counts and view and reply counters.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Board;
import com.calmevel.haidongnbaspace.network.response.model.Reactions;
import com.calmevel.haidongnbaspace.network.response.model.User;

import java.util.ArrayList;
import java.util.List;

public class PublishTopicResponse extends BaseResponse {
    public String id;
    public String title;
    public String excerpt;
    public String attachment_type;
    public String attachment_url;
    public User user;
    public Board board;
    public String body;
    public String ts;
    public Reactions reactions_count;
    /**
     * Starts as an empty list, while the other object fields start null and the counters and
     * favorited start at zero and false.
     */
    public List<String> my_reaction = new ArrayList<>();
    public int views_count;
    public int replies_count;
    public boolean favorited;

    @Override
    public void permissionFilter() {

    }
}
