/*
 * Lists permissions as separate fields: one boolean for banning users and string lists for
 * reading, creating, updating, moving, destroying, closing and opening topics and replies, plus
 * variants for a user's own topics and replies.
 */
package com.calmevel.haidongnbaspace.network.response;

import java.util.ArrayList;
import java.util.List;

public class UserRolesResponse extends BaseResponse {
    /**
     * 个人用户相关的权限
     */
    public boolean ban_user;
    /**
     * 话题权限
     */
    public List<String> read_topic = new ArrayList<>();
    /**
     * Each list starts empty, so a permission that is never filled in reads as an empty list
     * instead of null.
     */
    public List<String> move_topic = new ArrayList<>();
    public List<String> create_topic = new ArrayList<>();
    public List<String> update_topic = new ArrayList<>();
    public List<String> destroy_topic = new ArrayList<>();

    /**
     * 帖子（reply）权限
     */
    public List<String> read_reply = new ArrayList<>();
    public List<String> create_reply = new ArrayList<>();
    public List<String> update_reply = new ArrayList<>();
    public List<String> destroy_reply = new ArrayList<>();


    /**
     * 个人相关的权限
     */
    public List<String> update_own_topic = new ArrayList<>();
    public List<String> destroy_own_topic = new ArrayList<>();

    public List<String> update_own_reply = new ArrayList<>();
    public List<String> destroy_own_reply = new ArrayList<>();

    /**
     * 关闭topic权限
     */
    public List<String> close_topic = new ArrayList<>();
    public List<String> open_topic = new ArrayList<>();

    @Override
    public void permissionFilter() {

    }
}
