package com.calmevel.haidongnbaspace.controller;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

/**
 * Posted when a new notification arrives.
 */
public class NotiComeEvent implements IEvent {
}
