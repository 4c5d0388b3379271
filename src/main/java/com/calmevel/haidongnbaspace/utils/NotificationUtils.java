/*
 * Sends a request to delete one notification by id and returns at once; the request runs through
 * RequestLogic, and its outcome never reaches the caller.
 */
package com.calmevel.haidongnbaspace.utils;

import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.DeleteNotificationRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;

public class NotificationUtils {


    public static void deleteNotification(String id) {
        DeleteNotificationRequest request = new DeleteNotificationRequest(id);
        // The task id includes the notification id, so deleting different notifications gives each
        // one its own task.
        new RequestLogic.Builder<GeneralResponse>()
                .setRequest(request)
                .setTaskId("delete_notification" + id)
                .setListener(
                        new KoalaTaskListener<GeneralResponse>() {
                            @Override
                            protected void onResponse(GeneralResponse result) {
                                if (result.respCode == 0) {

                                }
                            }
                        }
                )
                .build().execute();
    }
}
