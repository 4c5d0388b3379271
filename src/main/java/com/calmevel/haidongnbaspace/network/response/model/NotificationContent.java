/*
 * Content of a Notification: a long end time, notifier count, reaction counts, and topic, reply
 * and board parts.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class NotificationContent {

    public long end_time;
    public int notifiers_count;
    public NotiTopic topic;
    public NotiReply reply;
    public ReactionsCount reactions_count;
    public NotiBoard board;
}
