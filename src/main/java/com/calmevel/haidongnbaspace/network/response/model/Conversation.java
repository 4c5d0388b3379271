/*
 * Conversation data: channel, read timestamp, unread count, partner user and top message.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class Conversation {

    public String channel;
    public String read_ts;
    public int unread_count;
    public User partner;
    public ConversationMessage top_message;
}
