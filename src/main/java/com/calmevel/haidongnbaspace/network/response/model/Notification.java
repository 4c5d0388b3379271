/*
 * Notification data: id, reason, timestamp, notifiable type and id, content, notifier users and
 * their count, and read kept as a string.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import java.util.List;

public class Notification {

    public int notifiers_count;
    public String id;
    public String reason;
    public String ts;
    public String notifiable_type;
    public String notifiable_id;
    public NotificationContent content;
    public List<User> notifiers;
    public String read;
}
