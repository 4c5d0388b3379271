/*
 * Serializable topic data whose board and user start as empty Board and User objects rather than
 * null. Its counts and timestamp are strings, and board_id sits beside the nested board.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import java.io.Serializable;

public class Topic implements Serializable {

    public Board board = new Board();
    public String board_id;
    public String title;
    public String kind;
    public String excerpt;
    public String views_count;
    public String replies_count;
    public String ts;
    public String attachment_url;
    public String attachment_type;
    public String id;
    public User user = new User();
}
