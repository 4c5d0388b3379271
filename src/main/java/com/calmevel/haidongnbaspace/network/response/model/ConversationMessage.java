/*
 * Message data with text, media type, ids, channel, sender and optional attachment; ts is a string
 * that MessageDatabase parses as a double.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class ConversationMessage {

    public String media_type;
    public String text;
    public String id;
    public String channel;
    public String unique_id;
    public Conversation conversation;
    public String ts;
    public User sender;
    public Attachment attachment;
}
