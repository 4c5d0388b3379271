/*
 * Topic part of NotificationContent, holding only a title.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class NotiTopic {

    public String title;
}
