/*
 * Holds a list of Conversation entries.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationsResponse extends BaseResponse {
    /**
     * Starts as an empty list, so readers get an empty list rather than null unless it is
     * replaced.
     */
    public List<Conversation> conversations = new ArrayList<>();

    @Override
    public void permissionFilter() {

    }
}
