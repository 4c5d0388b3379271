/*
 * DELETEs notifications/<id>; any params go in the query, with no body.
 */
package com.calmevel.haidongnbaspace.network.request;

public class DeleteNotificationRequest extends BaseRequest {
    public DeleteNotificationRequest(String id) {
        super("DELETE", "notifications/" + id);
    }
}
