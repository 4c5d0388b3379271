/*
 * Holds a list of ConversationMessage items and a Meta object, matching OffLineMessageResponse
 * field for field; both start null.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.network.response.model.Meta;

import java.util.List;

public class PrivateMessageResponse extends BaseResponse {
    public List<ConversationMessage> messages;
    public Meta meta;

    @Override
    public void permissionFilter() {

    }
}
