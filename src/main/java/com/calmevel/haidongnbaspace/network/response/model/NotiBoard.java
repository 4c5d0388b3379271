package com.calmevel.haidongnbaspace.network.response.model;

/**
 * Board part of NotificationContent: its id and name.
 */
public class NotiBoard {

    public String id;
    public String name;
}
