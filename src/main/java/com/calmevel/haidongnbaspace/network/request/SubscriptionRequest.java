/*
 * Starts a GET of the subscriptions path, with no path parameters.
 */
package com.calmevel.haidongnbaspace.network.request;

public class SubscriptionRequest extends BaseRequest {
    public SubscriptionRequest() {
        super("GET", "subscriptions");
    }
}
