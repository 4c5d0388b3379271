/*
 * GETs notifications from the API host; params go in the query.
 */
package com.calmevel.haidongnbaspace.network.request;

public class NotificationRequest extends BaseRequest {
    public NotificationRequest() {
        super("GET", "notifications");
    }
}
