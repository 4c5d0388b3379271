/*
 * Reply part of NotificationContent, holding only the reply body text.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class NotiReply {

    public String body;
}
