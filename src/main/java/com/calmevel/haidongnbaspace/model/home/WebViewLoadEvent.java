/*
 * Field-less IEvent marker; only its type carries meaning on the EventBus.
 */
package com.calmevel.haidongnbaspace.model.home;

import com.calmevel.haidongnbaspace.utils.eventbus.IEvent;

public class WebViewLoadEvent implements IEvent {
}
