/*
 * Describes one topic in full: text, closed flag, attachment, author, board, timestamp, reactions
 * and counters. It declares Serializable again, which BaseResponse already provides.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Board;
import com.calmevel.haidongnbaspace.network.response.model.Reactions;
import com.calmevel.haidongnbaspace.network.response.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicDetailResponse extends BaseResponse implements Serializable {
    public String id;
    public String title;
    public String excerpt;
    public String body;
    public boolean closed;
    public String attachment_type;
    public String attachment_url;
    public User user;
    /**
     * Preset to a new Board, so board is non-null by default, unlike PublishTopicResponse, where
     * board starts null.
     */
    public Board board = new Board();
    public String ts;
    public Reactions reactions_count;
    public List<String> my_reactions = new ArrayList<>();
    public int views_count;
    public int replies_count;
    public boolean favorited;

    @Override
    public void permissionFilter() {

    }
}
