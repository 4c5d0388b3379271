/*
 * Holds subscriptions as plain strings in a list that starts empty rather than null.
 */
package com.calmevel.haidongnbaspace.network.response;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionResponse extends BaseResponse {

    public List<String> subscriptions = new ArrayList<>();

    @Override
    public void permissionFilter() {

    }
}
