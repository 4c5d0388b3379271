/*
 * Holds a list of Notification entries with a Meta object; both stay null until they are assigned.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Meta;
import com.calmevel.haidongnbaspace.network.response.model.Notification;

import java.util.List;

public class NotificationResponse extends BaseResponse {
    public List<Notification> notifications;
    public Meta meta;
    @Override
    public void permissionFilter() {

    }
}
