/*
 * Holds a list of ConversationMessage items and a Meta object, the same shape as
 * PrivateMessageResponse; neither field is preset.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.network.response.model.Meta;

import java.util.List;

public class OffLineMessageResponse extends BaseResponse {
    public List<ConversationMessage> messages;
    public Meta meta;

    @Override
    public void permissionFilter() {

    }
}
