/*
 * Board part of NotificationContent, holding only a name.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class NotiBoard {

    public String name;
}
